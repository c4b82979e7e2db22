package stubserver;

import android.content.res.Resources;

import com.garvonor.app.Application;
import com.quantum.ftb90.R;

import java.io.IOException;

/**
 * The app with its server setting (R.string.dev_server_port) pointed at a fresh stub server on a
 * free port, restarted for each test's app. Use with @Config(application = StubServerApp.class).
 */
public class StubServerApp extends Application {

    private static int port;
    private Resources resources;

    @Override
    public void onCreate() {
        try {
            // One free port for the whole run (the app's client keeps its base URLs), a fresh
            // server with fresh counters for each test.
            StubServer.stop();
            port = StubServer.start(port);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        super.onCreate();
    }

    @Override
    public Resources getResources() {
        if (resources == null) {
            Resources base = super.getResources();
            resources = new Resources(base.getAssets(), base.getDisplayMetrics(), base.getConfiguration()) {
                @Override
                public String getString(int id) {
                    return id == R.string.dev_server_port ? String.valueOf(port) : super.getString(id);
                }
            };
        }
        return resources;
    }
}
