/*
 * Bridges the player and a cast receiver in both directions. Outgoing calls are wrapped in a
 * remote-control message, turned into JSON and sent over the current cast session's message
 * namespace through a main-looper handler. Incoming receiver messages are parsed from JSON and
 * turned into events for the listeners held by this service's own event dispatcher. start must run
 * before any cast event reaches listeners: it starts the dispatcher and then registers the receive
 * callback, and stop undoes both in reverse order. The receiver configuration is read from the
 * PlayerSettings service found in the shared scoped services.
 */
package com.bitmovin.player.services.cast;

import android.os.Handler;
import android.os.Looper;

import com.bitmovin.player.api.event.data.BitmovinPlayerEvent;
import com.bitmovin.player.api.event.listener.EventListener;
import com.bitmovin.player.cast.BitmovinCastManager;
import com.bitmovin.player.cast.PlayerState;
import com.bitmovin.player.cast.data.RemoteControlCustomData;
import com.bitmovin.player.cast.data.RemoteControlMessage;
import com.bitmovin.player.cast.data.RemoteControlMethodCallMessageData;
import com.bitmovin.player.cast.data.events.CastEventData;
import com.bitmovin.player.cast.data.events.CastMessage;
import com.bitmovin.player.cast.data.events.CastResultData;
import com.bitmovin.player.cast.data.events.EventDescriptor;
import com.bitmovin.player.cast.data.events.EventRegistry;
import com.bitmovin.player.cast.data.events.MethodCallData;
import com.bitmovin.player.cast.data.events.MethodCallbackSpec;
import com.bitmovin.player.config.CastConfiguration;
import com.bitmovin.player.config.RemoteControlConfiguration;
import com.bitmovin.player.json.JsonConverter;
import com.bitmovin.player.services.ScopedService;
import com.bitmovin.player.services.ScopedServices;
import com.bitmovin.player.services.cast.event.data.PlayerStateEvent;
import com.bitmovin.player.services.cast.event.listener.OnPlayerStateListener;
import com.bitmovin.player.services.events.DefaultEventDispatcher;
import com.bitmovin.player.services.events.EventDispatcher;
import com.bitmovin.player.services.settings.PlayerSettings;
import com.bitmovin.player.util.PlayerUtils;
import com.google.android.gms.cast.Cast;
import com.google.android.gms.cast.CastDevice;
import com.google.android.gms.cast.framework.CastContext;
import com.google.android.gms.cast.framework.CastSession;
import com.google.gson.Gson;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Service that defines methods related to CastService e.g., communication with cast sdk.
 */
public class CastServiceImpl extends ScopedService implements CastService {
    private static Logger logger = LoggerFactory.getLogger(CastServiceImpl.class);
    /**
     * May be null; sendRawMessage then drops every outgoing message without error.
     */
    private CastContext castContext;
    /**
     * Bound to the main looper, so outgoing sends are handed to the main thread whatever thread
     * calls callRemoteMethod or sendReceiverConfig.
     */
    private Handler handler;
    /**
     * Private to this service and created in the constructor, so its listeners get only the events
     * this class dispatches from receiver messages.
     */
    private EventDispatcher eventDispatcher;

    /**
     * callback for events received from cast device
     */
    private Cast.MessageReceivedCallback messageReceivedCallback = new Cast.MessageReceivedCallback() {
        @Override
        public void onMessageReceived(CastDevice castDevice, String namespace, String message) {
            Gson gson = JsonConverter.getInstance();
            CastMessage castMessage;
            try {
                // A message that does not parse (bad JSON, or members of the wrong kind) is
                // dropped with a debug log so it never reaches the listeners.
                castMessage = gson.fromJson(message, CastMessage.class);
            } catch (RuntimeException parseException) {
                logger.debug("unexpected custom cast messageReceivedCallback");
                return;
            }
            if (castMessage == null) {
                return;
            }

            // The numeric type picks the branch: 0 is a player state snapshot, 1 a named event, 2
            // the result of an earlier remote method call, and anything else is logged and
            // ignored. Each cast below expects getData to hold the class matching that type.
            switch (castMessage.getType()) {
                case 0:
                    dispatchPlayerState((PlayerState) castMessage.getData());
                    break;
                case 1:
                    CastEventData castEventData = (CastEventData) castMessage.getData();
                    // An event without data has nothing to dispatch.
                    if (castEventData.getData() == null) {
                        break;
                    }
                    String eventName = castEventData.getEventName();
                    // The event name selects a descriptor from the registry, whose listener class
                    // decides which listeners receive the data object unchanged.
                    EventDescriptor eventDescriptor = EventRegistry.listenerEvents.get(eventName);
                    eventDispatcher.dispatch(eventDescriptor.getListenerClass(), castEventData.getData());
                    break;
                case 2:
                    CastResultData castResultData = (CastResultData) castMessage.getData();
                    MethodCallData methodCallData = castResultData.getMethodCall();
                    // Results are matched by the name of the method that was called; the spec
                    // supplies the event class to build, its constructor parameter type and the
                    // listener class.
                    MethodCallbackSpec methodCallbackSpec = EventRegistry.requestEvents
                            .get(methodCallData.getName());

                    BitmovinPlayerEvent event;
                    try {
                        // Reflection finds a public constructor of the event class taking exactly
                        // the spec's return type and passes the result data to it; for a return
                        // type of Double the class needs a constructor taking a Double. Any
                        // failure here, such as no matching constructor, data of another type or
                        // an exception thrown by the constructor, drops the message after printing
                        // the stack trace.
                        event = (BitmovinPlayerEvent) methodCallbackSpec.getEventClass()
                                .getConstructor(methodCallbackSpec.getReturnType())
                                .newInstance(castResultData.getData());
                    } catch (Exception e) {
                        e.printStackTrace();
                        return;
                    }

                    eventDispatcher.dispatch(methodCallbackSpec.getListenerClass(), event);
                    break;
                default:
                    logger.debug("Could not detect messageReceivedCallback type: " + castMessage.getType());
                    break;
            }
        }
    };

    /**
     * The dispatcher is created here but not started, and no receiver callback is registered until
     * start, so a new instance neither receives nor dispatches events.
     */
    public CastServiceImpl(ScopedServices scopedServices, CastContext castContext) {
        super(CastService.class, scopedServices);
        this.castContext = castContext;
        this.eventDispatcher = new DefaultEventDispatcher();
        this.handler = new Handler(Looper.getMainLooper());
    }

    /**
     * Starting service
     */
    @Override
    public void start() {
        super.start();
        // Started before the callback is registered so the first receiver message finds a running
        // dispatcher.
        eventDispatcher.start();
        // listen for messages coming from receiver
        BitmovinCastManager.getInstance().addMessageReceivedCallback(messageReceivedCallback);
    }

    /**
     * Stopping service
     */
    @Override
    public void stop() {
        // The callback is removed first so no receiver message is dispatched after the dispatcher
        // stops.
        BitmovinCastManager.getInstance().removeMessageReceivedCallback(messageReceivedCallback);
        eventDispatcher.stop();
        super.stop();
    }

    /**
     * Auxiliar method to send a custom cast remote method message.
     */
    @Override
    public void callRemoteMethod(String methodName, Object... args) {
        // Message type 1 marks a method call, while sendReceiverConfig uses 2; calling with only a
        // method name gives an empty args array.
        RemoteControlMethodCallMessageData data = new RemoteControlMethodCallMessageData(methodName, args);
        RemoteControlMessage message = new RemoteControlMessage(1, data);

        sendRawMessage(JsonConverter.getInstance().toJson(message));
    }

    /**
     * Auxiliar method to send a custom cast receiver config message.
     */
    @Override
    public void sendReceiverConfig() {
        PlayerSettings settings = getSettings();
        // Without a settings service in the scoped services no configuration is sent.
        if (settings == null) return;

        // Used without a null check; PlayerSettingsImpl always holds a configuration, since its
        // constructor creates one and its setter rejects null.
        RemoteControlConfiguration remoteControlConfiguration = settings
                .getPlayerConfiguration()
                .getRemoteControlConfiguration();

        CastConfiguration castConfiguration = settings.getPlayerConfiguration()
                .getCastConfiguration();

        if (remoteControlConfiguration == null) {
            // A default configuration is sent when none is set, so the receiver still gets a
            // config message.
            remoteControlConfiguration = new RemoteControlConfiguration();
        }

        // Set the receiverStylesheetUrl to
        // (a) the configured RemoteControlConfiguration receiverStylesheetUrl or,
        // (b) to the existing CastConfiguration receiverStylesheetUrl or,
        // leave null
        if (remoteControlConfiguration.getReceiverStylesheetUrl() == null
                && castConfiguration != null
                && castConfiguration.getReceiverStylesheetUrl() != null) {
            // This writes into the configured RemoteControlConfiguration itself, so later reads of
            // the player configuration also see the copied URL. Example: remote-control URL null
            // and cast URL set gives the cast URL; both set keeps the remote-control URL.
            remoteControlConfiguration.setReceiverStylesheetUrl(castConfiguration.getReceiverStylesheetUrl());
        }

        RemoteControlCustomData data = new RemoteControlCustomData("customReceiverConfig",
                remoteControlConfiguration);

        // Type 2 marks custom data, named customReceiverConfig here.
        RemoteControlMessage message = new RemoteControlMessage(2, data);

        sendRawMessage(JsonConverter.getInstance().toJson(message));
    }

    /**
     * Auxiliar method to send a raw message string.
     */
    private void sendRawMessage(final String message) {
        // The checks below run when the runnable runs, not when it is queued, so a message queued
        // just before the session disconnects is dropped.
        PlayerUtils.postOrRun(handler, new Runnable() {
            @Override
            public void run() {
                // Each guard drops the message silently: no context, no connected session, or no
                // namespace from the cast manager.
                if (castContext == null) return;
                CastSession castSession = castContext.getSessionManager().getCurrentCastSession();
                if (!PlayerUtils.isCastConnected(castSession)) return;
                String namespace = BitmovinCastManager.getInstance().getMessageNamespace();

                if (namespace == null) return;

                castSession.sendMessage(namespace, message);
            }
        });

    }

    @Override
    public void removeEventListener(EventListener eventListener) {
        eventDispatcher.removeListener(eventListener);
    }

    @Override
    public void addEventListener(EventListener eventListener) {
        eventDispatcher.addListener(eventListener);
    }

    /**
     * Auxiliar method to dispatch a new player state.
     */
    private void dispatchPlayerState(PlayerState playerState) {
        // if playerState is null we don't dispatch the event
        if (playerState == null) return;

        // The state is wrapped so OnPlayerStateListener listeners receive a PlayerStateEvent.
        eventDispatcher.dispatch(OnPlayerStateListener.class, new PlayerStateEvent(playerState));
    }

    private PlayerSettings getSettings() {
        // Looked up on every call rather than kept, so each config send uses whatever settings
        // service is registered at that moment.
        return this.scopedServices.getService(PlayerSettings.class);
    }
}
