// Stand-in for the Google Cast framework: starts a CastSession when a cast route is selected and
// ends it when another route is selected or endCurrentSession is called, telling its listeners.
// Sessions connect at once; reconnect suspends the current one and resumes it.
package com.google.android.gms.cast.framework;

import android.support.v7.media.MediaRouter;

import com.google.android.gms.cast.CastDevice;

import java.util.List;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;

public class SessionManager {

    private final CastContext castContext;
    private final MediaRouter router;
    private final List<SessionManagerListener<CastSession>> listeners = new CopyOnWriteArrayList<>();
    private CastSession currentSession;

    SessionManager(CastContext castContext, MediaRouter router) {
        this.castContext = castContext;
        this.router = router;
    }

    /**
     * Unlike the Cast framework, any thread may call this; sessionClass is ignored, as every
     * session here is a CastSession.
     */
    public void addSessionManagerListener(SessionManagerListener<CastSession> listener, Class<CastSession> sessionClass) {
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void removeSessionManagerListener(SessionManagerListener<CastSession> listener, Class<CastSession> sessionClass) {
        listeners.remove(listener);
    }

    public CastSession getCurrentCastSession() {
        return currentSession;
    }

    /**
     * Ends the session and selects the phone's own route. A plain receiver keeps nothing running,
     * so stopCasting changes nothing.
     */
    public void endCurrentSession(boolean stopCasting) {
        endSession();
        router.selectRoute(router.getDefaultRoute());
    }

    void startSession(CastDevice device) {
        endSession();
        CastSession session = new CastSession(device);
        currentSession = session;
        for (SessionManagerListener<CastSession> listener : listeners) {
            listener.onSessionStarting(session);
        }
        castContext.updateCastState();

        session.setConnected(true);
        castContext.updateCastState();
        String sessionId = UUID.randomUUID().toString();
        for (SessionManagerListener<CastSession> listener : listeners) {
            listener.onSessionStarted(session, sessionId);
        }
    }

    /**
     * The connection to the receiver drops and comes back: the current session is suspended, which
     * drops its message callbacks, and resumed.
     */
    public void reconnect() {
        CastSession session = currentSession;
        session.setConnected(false);
        castContext.updateCastState();
        for (SessionManagerListener<CastSession> listener : listeners) {
            listener.onSessionSuspended(session, 0);
        }
        session.setConnected(true);
        castContext.updateCastState();
        for (SessionManagerListener<CastSession> listener : listeners) {
            listener.onSessionResumed(session, true);
        }
    }

    void endSession() {
        CastSession session = currentSession;
        if (session == null) {
            return;
        }
        for (SessionManagerListener<CastSession> listener : listeners) {
            listener.onSessionEnding(session);
        }
        session.setConnected(false);
        currentSession = null;
        castContext.updateCastState();
        for (SessionManagerListener<CastSession> listener : listeners) {
            listener.onSessionEnded(session, 0);
        }
    }
}
