/*
 * Service type under which the metadata service registers itself.
 */
package com.bitmovin.player.services.metadata;

import com.bitmovin.player.services.Service;

public interface MetadataServiceApi extends Service
{

}
