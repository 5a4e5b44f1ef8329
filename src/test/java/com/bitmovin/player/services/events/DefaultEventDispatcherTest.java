/*
 * Checks the order in which DefaultEventDispatcher calls listeners: those added with addListener
 * run in the order added and before any low-priority listener, even one added earlier. A listener
 * that removes itself during its call still completes that call, the rest of that dispatch goes
 * on, and it is gone from the next dispatch.
 */
package com.bitmovin.player.services.events;

import static org.junit.Assert.assertEquals;

import com.bitmovin.player.api.event.data.PlayEvent;
import com.bitmovin.player.api.event.listener.OnPlayListener;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

public class DefaultEventDispatcherTest {

    @Test
    public void callsListenersByPriorityAndLetsThemRemoveThemselves() {
        final DefaultEventDispatcher dispatcher = new DefaultEventDispatcher();
        final List<String> calls = new ArrayList<>();

        dispatcher.addLowPriorityListener(new OnPlayListener() {
            @Override
            public void onPlay(PlayEvent event) {
                calls.add("low@" + event.getTime());
            }
        });
        dispatcher.addListener(new OnPlayListener() {
            @Override
            public void onPlay(PlayEvent event) {
                calls.add("first@" + event.getTime());
                dispatcher.removeListener(this);
            }
        });
        dispatcher.addListener(new OnPlayListener() {
            @Override
            public void onPlay(PlayEvent event) {
                calls.add("second@" + event.getTime());
            }
        });

        dispatcher.dispatch(OnPlayListener.class, new PlayEvent(1.5));
        dispatcher.dispatch(OnPlayListener.class, new PlayEvent(2));

        // PlayEvent(2) prints as 2.0, so the event's time is a double.
        assertEquals("[first@1.5, second@1.5, low@1.5, second@2.0, low@2.0]", calls.toString());
    }
}
