package com.garvonor.app;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Looper;
import android.support.v4.widget.DrawerLayout;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.garvonor.data.GarvonorClient;
import com.quantum.ftb90.R;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.android.controller.ActivityController;

import stubserver.StubServer;

/**
 * The README's start command: the host's part of a start. It starts the server replacement on the
 * port the app is set to (res/values/server.xml), chooses a team as a first run would, then starts
 * the launcher SplashActivity on a 1080x1920 phone and follows it to MainActivity, writing
 * target/start-screen.png (and the open drawer, target/start-drawer.png) and printing the texts on screen.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xxhdpi")
public class StartAppExample {

    @Test
    public void start() throws Exception {
        // Native graphics looks its JNI classes up once, on first use. A run whose first use was on an
        // image thread aborted ("Class not found: java/nio/FloatBuffer"), so it is used here first.
        Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888).copyPixelsToBuffer(java.nio.ByteBuffer.allocate(4));
        android.content.Context app = Application.getAppContext();
        String port = app.getString(R.string.dev_server_port);
        System.out.println("Stub server on port " + port + " (waits while another test run on this machine holds it)");
        StubServer.start(Integer.parseInt(port));
        try {
            GarvonorClient client = Application.getTeamManager();
            client.refreshLeagues();
            client.selectTeam(client.getLeagues().get(0).getTeams().get(0), false);

            ActivityController<SplashActivity> splash = Robolectric.buildActivity(SplashActivity.class).setup();
            Intent next = null;
            for (int i = 0; i < 200 && next == null; i++) {
                shadowOf(Looper.getMainLooper()).idle();
                next = shadowOf(splash.get()).getNextStartedActivity();
                Thread.sleep(50);
            }
            System.out.println("Splash went on to: " + next.getComponent().getClassName());
            MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
            // idleFor moves the paused clock on, so delayed main-thread posts run too while the images
            // (Picasso, android-query) load on their own threads.
            for (int i = 0; i < 40; i++) {
                shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(50));
                Thread.sleep(50);
            }
            View root = main.getWindow().getDecorView();
            screenshot(root, "target/start-screen.png");
            System.out.println("Main screen:");
            printTexts(root);
            for (android.support.v4.app.Fragment f : main.getSupportFragmentManager().getFragments()) {
                if (f instanceof android.support.v4.app.DialogFragment && ((android.support.v4.app.DialogFragment) f).getDialog() != null) {
                    System.out.println("Dialog over it:");
                    printTexts(((android.support.v4.app.DialogFragment) f).getDialog().getWindow().getDecorView());
                }
            }
            ((DrawerLayout) main.findViewById(R.id.drawer_layout)).openDrawer(Gravity.LEFT, false);
            shadowOf(Looper.getMainLooper()).idle();
            screenshot(root, "target/start-drawer.png");
            System.out.println("Drawer:");
            printTexts(main.findViewById(R.id.left_drawer));
        } finally {
            StubServer.stop();
        }
    }

    private static void screenshot(View root, String path) throws Exception {
        root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 1080, 1920);
        Bitmap bitmap = Bitmap.createBitmap(1080, 1920, Bitmap.Config.ARGB_8888);
        root.draw(new android.graphics.Canvas(bitmap));
        File png = new File(path);
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screenshot: " + png.getAbsolutePath());
    }

    private static void printTexts(View view) {
        if (view instanceof TextView && view.isShown() && view.getGlobalVisibleRect(new android.graphics.Rect()) && ((TextView) view).getText().length() > 0) {
            System.out.println("  " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                printTexts(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
