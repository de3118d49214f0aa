/*
 * Runnable that defers StatDispatcher.saveSessions, with the given session list and listener, to
 * whichever thread runs it.
 */
package unnamed;

import java.util.List;

class SessionSaveTask implements Runnable {
    final StatDispatcher dispatcher;
    final List sessions;
    final SessionListener sessionListener;

    SessionSaveTask(StatDispatcher dispatcher, List sessions, SessionListener sessionListener) {
        this.dispatcher = dispatcher;
        this.sessions = sessions;
        this.sessionListener = sessionListener;
    }

    @Override
    public void run() {
        this.dispatcher.saveSessions(this.sessions, this.sessionListener);
    }
}
