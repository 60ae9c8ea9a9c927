/*
 * Checks app start and the welcome screen under Robolectric: MyApplication built from the manifest
 * and the log it writes, the start button's delay and routing, the permission path, the help and
 * media buttons, and the hidden test switch. setUp clears the protocol and firmware statics that
 * the routing reads. open() optionally grants permissions, then builds and idles WelcomeActivity.
 * click() presses a view, idles, and returns the next started Intent, or null if none was started.
 */
package com.valdelix;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;

import com.valdelix.baselibrary.log.LogManager;
import com.valdelix.baselibrary.model.PlayInfo;
import com.valdelix.gpspro.R;
import com.valdelix.gpspro.activity.HelpActivity;
import com.valdelix.gpspro.activity.MyMediaActivity;
import com.valdelix.gpspro.activity.WelcomeActivity;
import com.valdelix.gpspro.activity.control.ControlNormalActivity;
import com.valdelix.gpspro.activity.control.HintInfoActivity;
import com.valdelix.gpspro.app.MyApplication;
import com.valdelix.gpspro.model.ProtocolEnum;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    private Application app;

    @Before
    public void setUp() {
        // The application object is the one Robolectric built from the manifest, so it is already
        // MyApplication.
        app = RuntimeEnvironment.getApplication();
        MyApplication.protocol = ProtocolEnum.NONE;
        PlayInfo.firmwareVer = null;
    }

    private WelcomeActivity open(boolean granted) {
        if (granted) {
            // Granting every listed permission before the activity is built lets the screen skip
            // its permission request.
            shadowOf(app).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION,
                    Manifest.permission.READ_MEDIA_IMAGES, Manifest.permission.READ_MEDIA_VIDEO,
                    Manifest.permission.READ_MEDIA_AUDIO, Manifest.permission.RECORD_AUDIO);
        }
        WelcomeActivity activity = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    private Intent click(WelcomeActivity activity, int id) {
        activity.findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // getNextStartedActivity consumes the intent, so each click sees only what that click
        // started.
        return shadowOf(activity).getNextStartedActivity();
    }

    @Test
    public void applicationStartsFromManifestAndWritesItsLog() throws Exception {
        assertTrue(app instanceof MyApplication);
        File folder = LogManager.getLogFolder();
        File[] files = folder.listFiles();
        assertNotNull(files);
        // Exactly one log file must exist, holding the open-app line and the app version written
        // at start.
        assertEquals(1, files.length);
        String log = new String(Files.readAllBytes(files[0].toPath()));
        assertTrue(log.contains("open app"));
        assertTrue(log.contains("AppVer:1.9.9"));
    }

    @Test
    public void connectingPopupClosesAfterFiveSecondsAndEnablesStart() {
        WelcomeActivity activity = open(true);
        View start = activity.findViewById(R.id.start_btn);
        // Start is dimmed at first; 5100 ms of looper time passes the 5 s close of the connecting
        // popup, after which start is enabled and fully opaque.
        assertEquals(0.5f, start.getAlpha(), 0f);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(5100));
        assertTrue(start.isEnabled());
        assertEquals(1f, start.getAlpha(), 0f);
        // SAVE_PATH must end with a slash so file names can be appended to it directly.
        assertTrue(MyApplication.SAVE_PATH.endsWith("/"));
    }

    @Test
    public void startRoutesByProtocolAndFirmware() {
        WelcomeActivity activity = open(true);
        assertEquals(HintInfoActivity.class.getName(), click(activity, R.id.start_btn).getComponent().getClassName());
        PlayInfo.firmwareVer = "V1.0.0";
        assertEquals(ControlNormalActivity.class.getName(), click(activity, R.id.start_btn).getComponent().getClassName());
        MyApplication.protocol = ProtocolEnum.LAN_GUANG;
        assertEquals(HintInfoActivity.class.getName(), click(activity, R.id.start_btn).getComponent().getClassName());
    }

    @Test
    public void startWithoutPermissionsShowsTheToast() {
        WelcomeActivity activity = open(false);
        // the permission request the screen made on opening
        assertEquals("android.content.pm.action.REQUEST_PERMISSIONS", shadowOf(activity).getNextStartedActivity().getAction());
        // Without permissions, start opens nothing and shows the permissions_error toast.
        assertEquals(null, click(activity, R.id.start_btn));
        assertEquals(app.getString(R.string.permissions_error), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void helpAndMediaOpenTheirScreens() {
        WelcomeActivity activity = open(true);
        assertEquals(HelpActivity.class.getName(), click(activity, R.id.help_btn).getComponent().getClassName());
        assertEquals(MyMediaActivity.class.getName(), click(activity, R.id.photo_btn).getComponent().getClassName());
        // By the end of the two clicks, the welcome screen is finishing.
        assertTrue(activity.isFinishing());
    }

    @Test
    public void nineQuickTapsRevealTheTestSwitch() {
        WelcomeActivity activity = open(true);
        View test = activity.findViewById(R.id.test);
        // Nine taps on the background in a row reveal the test view, and clicking it turns on
        // MyApplication.isTest.
        for (int i = 0; i < 9; i++) click(activity, R.id.welcome_bg);
        assertEquals(View.VISIBLE, test.getVisibility());
        click(activity, R.id.test);
        assertTrue(MyApplication.isTest);
    }
}
