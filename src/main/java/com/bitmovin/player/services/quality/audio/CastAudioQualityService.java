/*
 * Audio qualities of a cast session, taken from the receiver. Quality lists from the receiver go
 * through the base merge. Change reports from the receiver set the current quality and are re-sent
 * as local audio quality change events. setQuality only sends a remote request, so the current
 * quality changes only when the receiver reports the change back.
 */
package com.bitmovin.player.services.quality.audio;

import android.support.annotation.NonNull;

import com.bitmovin.player.api.event.data.AudioQualityChangedEvent;
import com.bitmovin.player.api.event.listener.OnAudioQualityChangedListener;
import com.bitmovin.player.config.quality.AudioQuality;
import com.bitmovin.player.services.ScopedServices;
import com.bitmovin.player.services.cast.event.data.GetAvailableAudioQualitiesEvent;
import com.bitmovin.player.services.cast.event.data.RemoteAudioQualityChangedEvent;
import com.bitmovin.player.services.cast.event.listener.OnGetAvailableAudioQualitiesListener;
import com.bitmovin.player.services.cast.event.listener.OnRemoteAudioQualityChangedListener;
import com.bitmovin.player.services.quality.QualityServiceBase;

public class CastAudioQualityService extends QualityServiceBase<AudioQuality> implements AudioQualityControl {

    private OnGetAvailableAudioQualitiesListener qualitiesListener = new OnGetAvailableAudioQualitiesListener() {

        @Override
        public void onGetAvailableAudioQualities(GetAvailableAudioQualitiesEvent event) {

            updateQualities(event.getAudioQualities());
        }
    };

    private OnRemoteAudioQualityChangedListener remoteQualityListener = new OnRemoteAudioQualityChangedListener() {

        // The source quality may be unknown and is then null in the event. Ids that resolve to the
        // same object, such as "auto" to "auto", produce no event.
        @Override
        public void onRemoteAudioQualityChanged(RemoteAudioQualityChangedEvent event) {

            if (event.getTargetQualityId() == null) {
                return;
            }

            AudioQuality target = findQuality(event.getTargetQualityId());
            AudioQuality source = findQuality(event.getSourceQualityId());

            if (target == null || target == source) {
                return;
            }

            currentQuality = target;

            getEventEmitter().dispatch(OnAudioQualityChangedListener.class, new AudioQualityChangedEvent(source, target));
        }
    };

    public CastAudioQualityService(@NonNull ScopedServices scopedServices) {
        // The base calls "getAvailableAudioQualities" on the receiver to request the list.
        super(AudioQualityControl.class, "getAvailableAudioQualities", AudioQualityControl.AUTO_QUALITY, scopedServices);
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
    protected AudioQuality withLabel(AudioQuality quality, String label) {

        return new AudioQuality(quality.getId(), label, quality.getBitrate());
    }

    @Override
    public AudioQuality[] getQualities() {

        return qualities.toArray(new AudioQuality[qualities.size()]);
    }

    @Override
    public AudioQuality getCurrentQuality() {

        return currentQuality;
    }

    @Override
    public void setQuality(String id) {

        getCastService().callRemoteMethod("setAudioQuality", id);
    }

    @Override
    public void rememberCurrentQuality() {

        // do nothing
    }

}
