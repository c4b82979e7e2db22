package stubserver;

import android.content.res.Resources;

import com.garvonor.app.Application;
import com.quantum.ftb90.R;

import java.io.IOException;

/**
 * The app with its server setting (R.string.dev_server_port) pointed at a stub server that runs
 * on a free port for the whole test run. Use with @Config(application = StubServerApp.class).
 */
public class StubServerApp extends Application {

    private static int port;
    private Resources resources;

    public static synchronized int port() throws IOException {
        if (port == 0) {
            port = StubServer.start(0);
        }
        return port;
    }

    @Override
    public void onCreate() {
        try {
            port();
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
