package my.good.app.placetalk;

import org.junit.runner.Description;
import org.junit.runner.Result;
import org.junit.runner.notification.RunListener;

import server.BackendServer;

/**
 * Starts the backend stand-in on this machine for the whole run and points the app at it.
 */
public class BackendListener extends RunListener {
    @Override
    public void testRunStarted(Description description) throws Exception {
        BackendServer.running = new BackendServer(0);
        System.setProperty("placetalk.server", BackendServer.running.url());
    }

    @Override
    public void testRunFinished(Result result) {
        BackendServer.running.stop();
    }
}
