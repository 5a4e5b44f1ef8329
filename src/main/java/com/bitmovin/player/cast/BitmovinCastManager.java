/*
 * Holds one process-wide Cast manager that records the receiver application id, the message
 * namespace and the controller activity class. Once updateContext receives an Android context, it
 * attaches to the Cast framework's shared context. A cast-state listener copies every framework
 * state change into castState, which isConnected, isConnecting and isCastAvailable read. A session
 * listener installs one forwarding callback on each started or resumed session, and that callback
 * passes incoming messages to every callback added through addMessageReceivedCallback. Call
 * initialize or getInstance first, then updateContext, and only after that showDialog or
 * disconnect, because castContext and mediaRouteHelper are assigned only in updateContext.
 */
package com.bitmovin.player.cast;

import android.content.Context;

import com.bitmovin.player.util.PlayerUtils;
import com.google.android.gms.cast.Cast;
import com.google.android.gms.cast.CastDevice;
import com.google.android.gms.cast.framework.CastContext;
import com.google.android.gms.cast.framework.CastSession;
import com.google.android.gms.cast.framework.CastState;
import com.google.android.gms.cast.framework.CastStateListener;
import com.google.android.gms.cast.framework.SessionManagerListener;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class BitmovinCastManager {

    /**
     * Set once by the first initialize call; later calls return without touching it, so the first
     * configuration wins.
     */
    private static BitmovinCastManager instance;
    /**
     * Used together with defaultMessageNamespace whenever initialize receives a null
     * applicationId.
     */
    private static String defaultApplicationId = "YOUR_CAST_APP_ID";
    private static String defaultMessageNamespace = "urn:x-cast:com.bitmovin.player.cast2";

    private String applicationId;
    private String messageNamespace;

    private CastContext castContext;
    private MediaRouteDialogHelper mediaRouteHelper;
    /**
     * A CopyOnWriteArrayList, so callbacks can be added or removed while the forwarding loop runs
     * without a ConcurrentModificationException; each loop walks a snapshot.
     */
    private List<Cast.MessageReceivedCallback> messageCallbacks;
    /**
     * Stays NO_DEVICES_AVAILABLE until attachToCastContext reads the real state, so
     * isCastAvailable returns false before updateContext.
     */
    private int castState = CastState.NO_DEVICES_AVAILABLE;
    private Class castControllerActivityClass;

    /**
     * The only callback registered on a session; it hands device, namespace and message unchanged
     * to each listed callback in the order they were added.
     */
    private Cast.MessageReceivedCallback forwardingMessageCallback = new Cast.MessageReceivedCallback() {

        @Override
        public void onMessageReceived(CastDevice castDevice, String namespace, String message) {
            for (Cast.MessageReceivedCallback callback : messageCallbacks) {
                callback.onMessageReceived(castDevice, namespace, message);
            }
        }
    };

    private CastStateListener castStateListener = new CastStateListener() {

        @Override
        public void onCastStateChanged(int newState) {
            castState = newState;
        }
    };

    private BitmovinCastManager(String applicationId, String messageNamespace, Class castControllerActivityClass) {
        this.applicationId = applicationId;
        this.messageNamespace = messageNamespace;
        this.castControllerActivityClass = castControllerActivityClass;
        this.messageCallbacks = new CopyOnWriteArrayList<>();
    }

    public static boolean isInitialized() {
        return instance != null;
    }

    public static void initialize() {
        initialize(ExpandedControllerActivity.class);
    }

    public static void initialize(Class castControllerActivityClass) {
        initialize(null, null, castControllerActivityClass);
    }

    public static void initialize(String applicationId, String messageNamespace) {
        initialize(applicationId, messageNamespace, ExpandedControllerActivity.class);
    }

    /**
     * Synchronized so that concurrent first calls create just one instance. A null applicationId
     * replaces both the id and the namespace with the defaults, even when a namespace was passed;
     * a non-null id with a null namespace keeps the namespace null.
     */
    public static synchronized void initialize(String applicationId, String messageNamespace, Class castControllerActivityClass) {
        if (BitmovinCastManager.isInitialized()) {
            return;
        }

        if (applicationId == null) {
            applicationId = defaultApplicationId;
            messageNamespace = defaultMessageNamespace;
        }

        BitmovinCastManager.instance = new BitmovinCastManager(applicationId, messageNamespace, castControllerActivityClass);
    }

    /**
     * Lazily initializes with the defaults and ExpandedControllerActivity, so an initialize call
     * made after this one is ignored.
     */
    public static BitmovinCastManager getInstance() {
        if (instance == null) {
            initialize();
        }
        return instance;
    }

    /**
     * Each listener is removed before it is added, so repeated updateContext calls leave one
     * registration instead of duplicates; the current state is read last because the listener
     * reports only later changes.
     */
    private void attachToCastContext(Context context) {
        this.castContext = CastContext.getSharedInstance(context);
        this.castContext.getSessionManager().removeSessionManagerListener(sessionListener, CastSession.class);
        this.castContext.getSessionManager().addSessionManagerListener(sessionListener, CastSession.class);
        this.castContext.removeCastStateListener(castStateListener);
        this.castContext.addCastStateListener(castStateListener);
        this.castState = castContext.getCastState();
    }

    public String getApplicationId() {
        return applicationId;
    }

    public String getMessageNamespace() {
        return messageNamespace;
    }

    public Class getCastControllerActivityClass() {
        return this.castControllerActivityClass;
    }

    /**
     * Creates a new dialog helper bound to this context on every call, so showDialog needs a
     * context that wraps a FragmentActivity. The connected-session check covers a session that
     * already exists now, since the session listener registers the forwarder only on later start
     * or resume events.
     */
    public void updateContext(Context context) {
        attachToCastContext(context);
        mediaRouteHelper = new MediaRouteDialogHelper(context);
        mediaRouteHelper.setRouteSelector(castContext.getMergedSelector());

        CastSession currentCastSession = castContext.getSessionManager().getCurrentCastSession();
        if (PlayerUtils.isCastConnected(currentCastSession)) {
            registerMessageCallbacks(currentCastSession);
        }
    }

    /**
     * Duplicates are allowed: a callback added twice gets each message twice, and one remove takes
     * out only its first occurrence.
     */
    public void addMessageReceivedCallback(Cast.MessageReceivedCallback callback) {
        messageCallbacks.add(callback);
    }

    public void removeMessageReceivedCallback(Cast.MessageReceivedCallback callback) {
        messageCallbacks.remove(callback);
    }

    public boolean isConnected() {
        return castState == CastState.CONNECTED;
    }

    public boolean isConnecting() {
        return castState == CastState.CONNECTING;
    }

    /**
     * True in every state except no devices, which includes not connected, connecting and
     * connected.
     */
    public boolean isCastAvailable() {
        return castState != CastState.NO_DEVICES_AVAILABLE;
    }

    /**
     * Returns false when the helper finds the matching dialog already showing.
     */
    public boolean showDialog() {
        return mediaRouteHelper.showDialog();
    }

    /**
     * Passing true also asks the receiver to stop casting, rather than only leaving the session.
     */
    public void disconnect() {
        castContext.getSessionManager().endCurrentSession(true);
    }

    /**
     * Any exception is printed and swallowed, so a failed registration leaves that session without
     * forwarding but does not break the calling session event.
     */
    private void registerMessageCallbacks(CastSession session) {
        try {
            session.setMessageReceivedCallbacks(messageNamespace, forwardingMessageCallback);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Declared after the constructor but still set as a field initializer before the constructor
     * body runs. Only start and resume register the forwarder; the other handle methods are empty
     * hooks.
     */
    private SessionManagerListener<CastSession> sessionListener = new SessionManagerListener<CastSession>() {

        @Override
        public void onSessionStarted(CastSession castSession, String sessionId) {
            // register a message callback for the updated session
            handleSessionStarted(castSession, sessionId);
        }

        @Override
        public void onSessionStarting(CastSession castSession) {
            handleSessionStarting(castSession);
        }

        @Override
        public void onSessionStartFailed(CastSession castSession, int error) {
            handleSessionStartFailed(castSession, error);
        }

        @Override
        public void onSessionResumed(CastSession castSession, boolean wasSuspended) {
            handleSessionResumed(castSession, wasSuspended);
        }

        @Override
        public void onSessionEnding(CastSession castSession) {
            handleSessionEnding(castSession);
        }

        @Override
        public void onSessionEnded(CastSession castSession, int error) {
            handleSessionEnded(castSession, error);
        }

        @Override
        public void onSessionResuming(CastSession castSession, String sessionId) {
            handleSessionResuming(castSession, sessionId);
        }

        @Override
        public void onSessionResumeFailed(CastSession castSession, int error) {
            handleSessionResumeFailed(castSession, error);
        }

        @Override
        public void onSessionSuspended(CastSession castSession, int reason) {
            handleSessionSuspended(castSession, reason);
        }

        public void handleSessionStarted(CastSession castSession, String sessionId) {
            registerMessageCallbacks(castSession);
        }

        public void handleSessionStarting(CastSession castSession) {

        }

        public void handleSessionStartFailed(CastSession castSession, int error) {

        }

        // A resumed session gets the forwarder just like a started one, so messages keep arriving
        // after a reconnect.
        public void handleSessionResumed(CastSession castSession, boolean wasSuspended) {
            registerMessageCallbacks(castSession);
        }

        public void handleSessionEnding(CastSession castSession) {

        }

        public void handleSessionEnded(CastSession castSession, int error) {

        }

        public void handleSessionResuming(CastSession castSession, String sessionId) {

        }

        public void handleSessionResumeFailed(CastSession castSession, int error) {

        }

        public void handleSessionSuspended(CastSession castSession, int reason) {

        }
    };
}
