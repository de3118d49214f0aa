/*
 * SessionListener that forwards start and stop to StatCore's reporting switches.
 */
package unnamed;

final class StatCallbackAdapter implements SessionListener {
    @Override
    public final void start() {
        StatCore.startReporting();
    }

    @Override
    public final void stop() {
        StatCore.stopReporting();
    }
}
