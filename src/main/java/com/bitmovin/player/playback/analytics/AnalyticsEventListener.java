package com.bitmovin.player.playback.analytics;

import com.google.android.exoplayer2.analytics.DefaultAnalyticsListener;

/**
 * An analytics listener that ignores every event; the services override what they follow.
 */
public abstract class AnalyticsEventListener extends DefaultAnalyticsListener {
}
