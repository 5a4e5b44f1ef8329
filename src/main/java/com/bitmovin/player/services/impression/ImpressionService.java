/*
 * Service type that ImpressionTracker passes to ScopedService; it declares no methods of its own.
 */
package com.bitmovin.player.services.impression;

import com.bitmovin.player.services.Service;

public interface ImpressionService extends Service {
}
