package com.bitmovin.player;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import com.bitmovin.player.api.event.data.*;
import com.bitmovin.player.api.event.listener.*;
import com.bitmovin.player.config.PlayerConfiguration;
import com.bitmovin.player.config.media.SourceConfiguration;
import com.bitmovin.player.services.*;
import com.bitmovin.player.services.error.ErrorLogger;
import com.bitmovin.player.services.events.DefaultEventDispatcher;
import com.bitmovin.player.services.events.EventDispatcher;
import com.bitmovin.player.services.settings.PlayerSettingsImpl;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import backend.Backend;

@RunWith(RobolectricTestRunner.class)
public class ScratchTest {
    @Test
    public void scratch() throws Exception {
        Backend backend = Backend.start(0);
        backend.pointSettingsHere();
        Context ctx = RuntimeEnvironment.getApplication();
        ServiceManager m = new ServiceManager();
        ScopedServices g = m.forScope(ServiceScope.GLOBAL);
        EventDispatcher d = new DefaultEventDispatcher();
        g.register(d);
        PlayerSettingsImpl s = new PlayerSettingsImpl(g, ctx);
        g.register(s);
        g.register(new ErrorLogger(g, ctx));
        final List<String> events = new ArrayList<>();
        d.addListener(new OnErrorListener() { public void onError(ErrorEvent e) { events.add("error " + e.getCode() + " " + e.getMessage()); }});
        d.addListener(new OnReadyListener() { public void onReady(ReadyEvent e) { events.add("ready"); }});
        d.addListener(new OnPlayListener() { public void onPlay(PlayEvent e) { events.add("play"); }});
        d.addListener(new OnPlaybackFinishedListener() { public void onPlaybackFinished(PlaybackFinishedEvent e) { events.add("finished"); }});
        d.addListener(new OnTimeChangedListener() { public void onTimeChanged(TimeChangedEvent e) { events.add("time " + e.getTime()); }});
        s.setPlayerConfiguration(new PlayerConfiguration());
        NativePlayer np = new NativePlayer(ctx, m.forScope(ServiceScope.NATIVE), true);
        SourceConfiguration sc = new SourceConfiguration();
        String url = backend.mediaUrl() + "java-basico-01/stream.mpd";
        System.out.println("URL " + url);
        sc.addSourceItem(url);
        s.setSourceConfiguration(sc);
        np.load(sc);
        for (int i = 0; i < 20; i++) { Thread.sleep(50); shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10)); }
        System.out.println("dur " + np.getDuration() + " q " + np.getAvailableVideoQualities().length);
        np.play();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        Thread.sleep(100);
        shadowOf(Looper.getMainLooper()).idle();
        System.out.println("time " + np.getCurrentTime() + " playing " + np.isPlaying());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(40));
        System.out.println("EVENTS " + events);
        backend.stop();
    }
}
