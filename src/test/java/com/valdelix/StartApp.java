/*
 * Runs WelcomeActivity over real time and reports what it shows, rather than asserting anything.
 * Permissions are granted and Wi-Fi is pointed at loopback before the activity is built. Then 60
 * rounds each sleep 100 ms of wall time and advance the main looper by 100 ms, so background
 * threads and delayed UI work both move on. Afterwards it prints the visible texts and the latest
 * toast, writes a PNG of the decor view, and prints every file in the log folder.
 */
package com.valdelix;

import android.Manifest;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.valdelix.baselibrary.log.LogManager;
import com.valdelix.gpspro.activity.WelcomeActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.time.Duration;

import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the app as a person would (README: the start command): MyApplication boots from the
 * manifest, WelcomeActivity opens with its permissions granted, the main looper runs for about
 * 6 s, then the texts on the screen and the app's log are printed and a picture of the screen is
 * written to target/start-screen.png. Not part of the test suite (run it with -Dtest=StartApp).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w640dp-h360dp-land-mdpi")
public class StartApp {

    @Test
    public void start() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.READ_MEDIA_IMAGES, Manifest.permission.READ_MEDIA_VIDEO,
                Manifest.permission.READ_MEDIA_AUDIO, Manifest.permission.RECORD_AUDIO);
        // The Wi-Fi must be in place before the activity starts, so its start-up work finds the
        // network already available.
        StandInWifi.pointAtThisMachine();
        ActivityController<WelcomeActivity> controller = Robolectric.buildActivity(WelcomeActivity.class).setup();
        // Sleeping lets real threads run, while idleFor moves the looper's clock, which a plain
        // sleep does not advance.
        for (int i = 0; i < 60; i++) {
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
        View decor = controller.get().getWindow().getDecorView();
        System.out.println("---- screen texts ----");
        printTexts(decor);
        if (ShadowToast.getTextOfLatestToast() != null)
            System.out.println("toast: " + ShadowToast.getTextOfLatestToast());
        // The bitmap takes the decor view's laid-out size; NATIVE graphics mode gives real pixels
        // for the draw.
        Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(bitmap));
        File out = new File("target/start-screen.png");
        try (FileOutputStream os = new FileOutputStream(out)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, os);
        }
        System.out.println("picture: " + out.getAbsolutePath());
        // listFiles() returns null when the folder is missing, which is printed as no logs.
        File[] logs = LogManager.getLogFolder().listFiles();
        for (File log : logs == null ? new File[0] : logs) {
            System.out.println("---- app log " + log.getName() + " ----");
            System.out.println(new String(Files.readAllBytes(log.toPath())));
        }
    }

    private static void printTexts(View view) {
        // A view that is not VISIBLE skips its whole subtree, so hidden texts are never printed.
        if (view.getVisibility() != View.VISIBLE) return;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            // Disabled texts are still printed, marked so the button states can be read.
            System.out.println((view.isEnabled() ? "" : "(disabled) ") + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) printTexts(group.getChildAt(i));
        }
    }
}
