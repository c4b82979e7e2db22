package stubserver;

import com.garvonor.app.Application;
import com.quantum.ftb90.R;

import java.io.IOException;

/**
 * The app with a fresh stub server (fresh counters) on the port its server setting names
 * (R.string.dev_server_port), restarted for each test's app. Use with
 * @Config(application = StubServerApp.class).
 */
public class StubServerApp extends Application {

    private static int port;

    /** The port the stub server listens on. */
    public static int port() {
        return port;
    }

    @Override
    public void onCreate() {
        try {
            port = StubServer.start(Integer.parseInt(getResources().getString(R.string.dev_server_port)));
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        super.onCreate();
    }
}
