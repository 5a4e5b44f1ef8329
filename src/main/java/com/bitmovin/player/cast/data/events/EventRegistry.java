/*
 * Builds two fixed lookup tables keyed by name strings. requestEvents pairs each of four request
 * names with a listener interface, an event class and the array type of the returned items.
 * listenerEvents pairs each of seven event names with a listener interface and an event class.
 * Both tables are filled once in the static initializer and then wrapped as unmodifiable, so
 * entries change only by editing that block.
 */
package com.bitmovin.player.cast.data.events;

import com.bitmovin.player.api.event.data.AudioAddedEvent;
import com.bitmovin.player.api.event.data.AudioRemovedEvent;
import com.bitmovin.player.api.event.data.SourceLoadedEvent;
import com.bitmovin.player.api.event.data.SubtitleAddedEvent;
import com.bitmovin.player.api.event.data.SubtitleRemovedEvent;
import com.bitmovin.player.api.event.listener.OnAudioAddedListener;
import com.bitmovin.player.api.event.listener.OnAudioRemovedListener;
import com.bitmovin.player.api.event.listener.OnSourceLoadedListener;
import com.bitmovin.player.api.event.listener.OnSubtitleAddedListener;
import com.bitmovin.player.api.event.listener.OnSubtitleRemovedListener;
import com.bitmovin.player.config.quality.AudioQuality;
import com.bitmovin.player.config.quality.VideoQuality;
import com.bitmovin.player.config.track.AudioTrack;
import com.bitmovin.player.config.track.SubtitleTrack;
import com.bitmovin.player.services.cast.event.data.GetAvailableAudioEvent;
import com.bitmovin.player.services.cast.event.data.GetAvailableAudioQualitiesEvent;
import com.bitmovin.player.services.cast.event.data.GetAvailableSubtitlesEvent;
import com.bitmovin.player.services.cast.event.data.GetAvailableVideoQualitiesEvent;
import com.bitmovin.player.services.cast.event.data.RemoteAudioQualityChangedEvent;
import com.bitmovin.player.services.cast.event.data.RemoteVideoQualityChangedEvent;
import com.bitmovin.player.services.cast.event.listener.OnGetAvailableAudioListener;
import com.bitmovin.player.services.cast.event.listener.OnGetAvailableAudioQualitiesListener;
import com.bitmovin.player.services.cast.event.listener.OnGetAvailableSubtitlesListener;
import com.bitmovin.player.services.cast.event.listener.OnGetAvailableVideoQualitiesListener;
import com.bitmovin.player.services.cast.event.listener.OnRemoteAudioQualityChangedListener;
import com.bitmovin.player.services.cast.event.listener.OnRemoteVideoQualityChangedListener;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public class EventRegistry {
    /**
     * Keys are request method names; the third constructor argument is the array class of the
     * result, for example "getAvailableAudio" maps to AudioTrack[].
     */
    public final static Map<String, MethodCallbackSpec> requestEvents;
    /**
     * Keys are event names; the two quality-change names map to the Remote listener and event
     * types, not the local ones.
     */
    public final static Map<String, EventDescriptor> listenerEvents;

    static {
        // Filled as a plain mutable map and published only after wrapping. Class initialization
        // completes before other code can read the field, so no reader sees a partly filled table.
        Map<String, MethodCallbackSpec> requests = new HashMap<String, MethodCallbackSpec>();

        // Track events
        requests.put("getAvailableSubtitles", new MethodCallbackSpec(OnGetAvailableSubtitlesListener.class, GetAvailableSubtitlesEvent.class, SubtitleTrack[].class));
        // Every key here is distinct; a second put with the same key would silently replace the
        // earlier spec.
        requests.put("getAvailableAudio", new MethodCallbackSpec(OnGetAvailableAudioListener.class, GetAvailableAudioEvent.class, AudioTrack[].class));

        // Quality events
        requests.put("getAvailableVideoQualities", new MethodCallbackSpec(OnGetAvailableVideoQualitiesListener.class, GetAvailableVideoQualitiesEvent.class, VideoQuality[].class));
        // Each quality request is paired with the array type matching its kind, so video and audio
        // qualities stay separate.
        requests.put("getAvailableAudioQualities", new MethodCallbackSpec(OnGetAvailableAudioQualitiesListener.class, GetAvailableAudioQualitiesEvent.class, AudioQuality[].class));

        // Calling put or remove on the published map throws UnsupportedOperationException.
        requestEvents = Collections.unmodifiableMap(requests);

        Map<String, EventDescriptor> listeners = new HashMap<String, EventDescriptor>();

        // Track events
        listeners.put("onAudioAdded", new EventDescriptor(OnAudioAddedListener.class, AudioAddedEvent.class));
        // Removal events use their own listener and event classes, separate from the matching
        // addition events.
        listeners.put("onAudioRemoved", new EventDescriptor(OnAudioRemovedListener.class, AudioRemovedEvent.class));
        listeners.put("onSubtitleAdded", new EventDescriptor(OnSubtitleAddedListener.class, SubtitleAddedEvent.class));
        listeners.put("onSubtitleRemoved", new EventDescriptor(OnSubtitleRemovedListener.class, SubtitleRemovedEvent.class));

        // Quality changed events
        listeners.put("onVideoQualityChanged", new EventDescriptor(OnRemoteVideoQualityChangedListener.class, RemoteVideoQualityChangedEvent.class));
        // Adding an event name here makes it a key in listenerEvents; no other code in this block
        // needs to change.
        listeners.put("onAudioQualityChanged", new EventDescriptor(OnRemoteAudioQualityChangedListener.class, RemoteAudioQualityChangedEvent.class));

        // Source events
        listeners.put("onSourceLoaded", new EventDescriptor(OnSourceLoadedListener.class, SourceLoadedEvent.class));

        // After this line both static fields are final and read-only for the rest of the process.
        listenerEvents = Collections.unmodifiableMap(listeners);
    }
}
