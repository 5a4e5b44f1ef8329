/*
 * Video qualities of a cast session, taken from the receiver. Quality lists from the receiver go
 * through the base merge. Receiver change reports set the current quality and are re-sent as local
 * video quality change events. setQuality only sends a remote request, so the current quality
 * changes only when the receiver reports back. The pending quality comes from the last receiver
 * state, and viewport size has no effect while casting.
 */
package com.bitmovin.player.services.quality.video;

import android.support.annotation.NonNull;

import com.bitmovin.player.api.event.data.VideoQualityChangedEvent;
import com.bitmovin.player.api.event.listener.OnVideoQualityChangedListener;
import com.bitmovin.player.config.quality.VideoQuality;
import com.bitmovin.player.services.ScopedServices;
import com.bitmovin.player.services.cast.event.data.GetAvailableVideoQualitiesEvent;
import com.bitmovin.player.services.cast.event.data.RemoteVideoQualityChangedEvent;
import com.bitmovin.player.services.cast.event.listener.OnGetAvailableVideoQualitiesListener;
import com.bitmovin.player.services.cast.event.listener.OnRemoteVideoQualityChangedListener;
import com.bitmovin.player.services.quality.QualityServiceBase;

public class CastVideoQualityService extends QualityServiceBase<VideoQuality> implements VideoQualityControl {

    private OnGetAvailableVideoQualitiesListener qualitiesListener = new OnGetAvailableVideoQualitiesListener() {

        @Override
        public void onGetAvailableVideoQualities(GetAvailableVideoQualitiesEvent event) {

            updateQualities(event.getVideoQualities());
        }
    };

    private OnRemoteVideoQualityChangedListener remoteQualityListener = new OnRemoteVideoQualityChangedListener() {

        // Ignores reports without a target id or with an unknown target. A null source is passed
        // on as is. Identical resolved qualities, such as "auto" to "auto", produce no event.
        @Override
        public void onRemoteVideoQualityChanged(RemoteVideoQualityChangedEvent event) {

            if (event.getTargetQualityId() == null) {
                return;
            }

            VideoQuality target = findQuality(event.getTargetQualityId());
            VideoQuality source = findQuality(event.getSourceQualityId());

            if (target == null || target == source) {
                return;
            }

            currentQuality = target;

            getEventEmitter().dispatch(OnVideoQualityChangedListener.class, new VideoQualityChangedEvent(source, target));
        }
    };

    public CastVideoQualityService(@NonNull ScopedServices scopedServices) {

        // The base calls "getAvailableVideoQualities" on the receiver to request the list.
        super(VideoQualityControl.class, "getAvailableVideoQualities", VideoQualityControl.AUTO_QUALITY, scopedServices);
    }

    @Override
    public void start() {

        super.start();
        getCastService().addEventListener(qualitiesListener);
        getCastService().addEventListener(remoteQualityListener);
    }

    @Override
    public void stop() {

        getCastService().removeEventListener(qualitiesListener);
        getCastService().removeEventListener(remoteQualityListener);
        super.stop();
    }

    @Override
    protected VideoQuality withLabel(VideoQuality quality, String label) {

        return new VideoQuality(quality.getId(), label, quality.getBitrate(),
                                quality.getFrameRate(), quality.getWidth(), quality.getHeight());
    }

    @Override
    public VideoQuality[] getQualities() {

        return qualities.toArray(new VideoQuality[qualities.size()]);
    }

    @Override
    public void setQuality(String id) {

        getCastService().callRemoteMethod("setVideoQuality", id);
    }

    @Override
    public void setViewportSize(int width, int height) {

        // do nothing
    }

    @Override
    public VideoQuality getCurrentQuality() {

        return currentQuality;
    }

    @Override
    public VideoQuality getPendingQuality() {

        return playerState != null ? playerState.getPlaybackVideoData() : null;
    }

}
