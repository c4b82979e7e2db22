package com.garvonor.app;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.garvonor.data.GarvonorClient;

import org.robolectric.Robolectric;

import java.io.IOException;
import java.time.Duration;
import java.util.concurrent.CountDownLatch;

/** Shared steps of the matches-area tests: the app started on the first team, waiting, reading views. */
final class MatchTestSupport {

    // MainActivity's screen ids
    static final int SCORES = 0, STANDINGS = 1, STATS = 2, VBETS = 3;

    private static org.robolectric.android.controller.ActivityController<MainActivity> running;

    private MatchTestSupport() {
    }

    /** Closes the activity as the system does, so its fragments' shared instances are let go. */
    static void stop() {
        running.pause().stop().destroy();
    }

    /** MainActivity as the app starts it, the user a fan of the first team of the first league. */
    static MainActivity start() throws Exception {
        GarvonorClient client = Application.getTeamManager();
        client.refreshLeagues();
        client.selectTeam(client.getLeagues().get(0).getTeams().get(0), false);
        running = Robolectric.buildActivity(MainActivity.class).setup();
        settle();
        return running.get();
    }

    /** Lets background loads finish and their results reach the main thread. */
    static void settle() throws InterruptedException {
        for (int i = 0; i < 40; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(25);
        }
    }

    static void later(int seconds) throws InterruptedException {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
        settle();
    }

    static String texts(View v) {
        if (v instanceof TextView) return ((TextView) v).getText() + "|";
        StringBuilder b = new StringBuilder();
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) b.append(texts(((ViewGroup) v).getChildAt(i)));
        }
        return b.toString();
    }

    static void layout(View v) {
        v.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        v.layout(0, 0, 1080, 4000);
    }

    /** The first fragment of the type, searched through the child fragments too. */
    static <T extends Fragment> T find(FragmentManager fm, Class<T> type) {
        for (Fragment f : fm.getFragments()) {
            if (type.isInstance(f)) return type.cast(f);
            T child = f.isAdded() ? find(f.getChildFragmentManager(), type) : null;
            if (child != null) return child;
        }
        return null;
    }

    /** The running activity's controller, to stop, restart or recreate it. */
    static org.robolectric.android.controller.ActivityController<MainActivity> controller() {
        return running;
    }

    /** The app's own HTTP client, under its API client. */
    static com.squareup.okhttp.OkHttpClient appHttpClient() throws Exception {
        Object api = field(Application.getTeamManager(), "apiClient");
        return (com.squareup.okhttp.OkHttpClient) field(((com.garvonor.data.CachingJsonFetcher) field(api, "requester")).getClient(), "client");
    }

    private static Object field(Object owner, String name) throws Exception {
        java.lang.reflect.Field f = owner.getClass().getDeclaredField(name);
        f.setAccessible(true);
        return f.get(owner);
    }

    /** Holds the app's requests whose address contains the text until opened; then they go on, or fail as with the server down. */
    static final class Gate implements com.squareup.okhttp.Interceptor, AutoCloseable {
        private final String part;
        private final boolean down;
        private final CountDownLatch latch = new CountDownLatch(1);

        Gate(String part, boolean down) throws Exception {
            this.part = part;
            this.down = down;
            appHttpClient().interceptors().add(this);
        }

        void open() {
            latch.countDown();
        }

        @Override
        public com.squareup.okhttp.Response intercept(Chain chain) throws IOException {
            if (!chain.request().urlString().contains(part)) return chain.proceed(chain.request());
            boolean interrupted = false;
            while (latch.getCount() > 0) {
                try {
                    latch.await();
                } catch (InterruptedException e) {
                    interrupted = true;
                }
            }
            if (interrupted) Thread.currentThread().interrupt();
            if (down) throw new IOException("server down");
            return chain.proceed(chain.request());
        }

        @Override
        public void close() throws Exception {
            open();
            appHttpClient().interceptors().remove(this);
        }
    }
}
