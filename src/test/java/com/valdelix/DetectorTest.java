/*
 * Drives the gesture, vision-obstacle and tracking features of the normal control screen, using
 * the shared helpers of NormalControlTest. Results are pushed by reflection into the screen's
 * private consumers and handler, and the tests check the shoot button, the warning popup and the
 * control frame bytes. The last tests run TrackCalculationThread on its own: they set a box centre
 * and scale factors, let its loop run, and read the trim, distance and vertical outputs.
 */
package com.valdelix;

import static com.valdelix.NormalControlTest.click;
import static com.valdelix.NormalControlTest.field;
import static com.valdelix.NormalControlTest.find;
import static com.valdelix.NormalControlTest.frame;
import static com.valdelix.NormalControlTest.idle;
import static com.valdelix.NormalControlTest.idleFor;
import static com.valdelix.NormalControlTest.more;
import static com.valdelix.NormalControlTest.openScreen;
import static com.valdelix.NormalControlTest.slide;
import static com.valdelix.NormalControlTest.touch;
import static com.valdelix.NormalControlTest.u;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.os.Handler;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.valdelix.baselibrary.model.DroneEnum;
import com.valdelix.baselibrary.model.PlayInfo;
import com.valdelix.gpspro.R;
import com.valdelix.gpspro.activity.control.ControlNormalActivity;
import com.valdelix.gpspro.rx.gesture.GesOnSubscribe;
import com.valdelix.gpspro.thread.TrackCalculationThread;
import com.valdelix.gpspro.thread.TrackThread;
import com.valdelix.gpspro.view.CameraButton;
import com.valdelix.gpspro.view.FollowView;
import com.valdelix.gpspro.view.OAWarnPopupWindow;

import io.reactivex.functions.Consumer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.Callable;

/**
 * The detectors on the normal screen with the detector-lib stand-in (it finds nothing); results it never
 * gives go to the screen's own consumers and handler with the values the code defines.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w640dp-h360dp-land-mdpi")
public class DetectorTest {

    /**
     * Frame size and drone type are static and shared across the process, and the tracking tests
     * change all three, so they go back to their defaults here or they would leak into the next
     * test.
     */
    @After
    public void tearDown() {
        NormalControlTest.closeScreen();
        PlayInfo.frameWidth = 0;
        PlayInfo.frameHeight = 0;
        PlayInfo.droneEnum = DroneEnum.no_drone;
    }

    /**
     * Polls for up to 3 s of wall time, sleeping 20 ms and then draining the main looper each
     * round so that results posted by detector threads reach the screen; the test fails once the
     * deadline passes.
     */
    private static void waitUntil(Callable<Boolean> done) throws Exception {
        long end = System.currentTimeMillis() + 3000;
        while (!done.call()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            Thread.sleep(20);
            idle();
        }
    }

    @Test
    public void gesturesGoToTheDetectorAndResultsShoot() throws Exception {
        ControlNormalActivity a = openScreen();
        more(a, R.string.more_gestures);
        // Confirms the slide-to-enable popup, which turns gestures on and initialises the
        // detector.
        slide(a);
        GesOnSubscribe ges = field(a, "mGesOnSubscribe");
        assertTrue(field(ges, "isGestures"));
        // A blank 64x48 frame in 4:2:0 layout is 64*48*3/2 = 4608 bytes; once it has been analysed
        // the stored data is cleared, which is what waitUntil watches for.
        a.onUpdateFrame(64, 48, new byte[64 * 48 * 3 / 2]);
        waitUntil(() -> field(ges, "data") == null);   // analysed: no hand found

        Consumer<Integer> result = field(a, "onGesConsumer");
        result.accept(1);                               // photo gesture: 3-2-1 countdown, then a photo
        idle();
        CameraButton shoot = a.findViewById(R.id.btn_shoot);
        assertEquals(CameraButton.Mode.PHOTO, shoot.getMode());
        assertEquals("3", ((TextView) a.findViewById(R.id.tv_picture_anim)).getText().toString());
        // After 2 s of looper time the countdown has gone from 3 to 1, so it steps about once a
        // second; the further 4 s lets it finish before the next gesture is sent.
        idleFor(2000);
        assertEquals("1", ((TextView) a.findViewById(R.id.tv_picture_anim)).getText().toString());
        idleFor(4000);

        result.accept(0);                               // video gesture: recording starts 1 s later
        // 2100 ms covers the 1 s delay before recording plus the switch to video mode.
        idleFor(2100);
        assertEquals(CameraButton.Mode.VIDEO, shoot.getMode());
        assertTrue("recording started", field(a, "isShootSwitch"));

        more(a, R.string.more_gestures);                // off releases the detector
        assertFalse(field(ges, "isGestures"));
        // Turning gestures off must clear isInit as well as isGestures, so the next enable goes
        // through initialisation again.
        assertFalse(field(ges, "isInit"));
        more(a, R.string.more_gestures);
        slide(a);                                       // on again initialises it
        assertTrue(field(ges, "isInit"));
    }

    @Test
    public void obstacleDetectionWarnsAndSetsFrameBits() throws Exception {
        ControlNormalActivity a = openScreen();
        more(a, R.string.more_rocker);
        more(a, R.string.more_vision_obstacle);
        slide(a);
        assertNotNull(field(a, "mVisionObstacleSubscribe"));
        // u turns the signed byte into 0..255, and the 0xC0 mask keeps only the top two bits of
        // frame byte 7.
        assertEquals(0x40, u(frame()[7]) & 0xC0);       // bit 6: obstacle detection on
        a.onUpdateFrame(64, 48, new byte[64 * 48 * 3 / 2]);
        // Analysis runs off the main thread, so the test sleeps before draining the looper to let
        // any result arrive.
        Thread.sleep(100);
        idle();
        assertNull(field(a, "oaWarnPopupWindow"));      // the stand-in sees nothing

        Consumer<Boolean> result = field(a, "onVisionObstacleConsumer");
        // Calls the consumer directly, because no real frame in this test produces a detection.
        result.accept(true);
        OAWarnPopupWindow warn = field(a, "oaWarnPopupWindow");
        assertTrue(warn.isShowing());
        assertEquals(0xC0, u(frame()[7]) & 0xC0);       // bit 7: obstacle seen
        result.accept(false);
        assertNull(field(a, "oaWarnPopupWindow"));
        assertEquals(0x40, u(frame()[7]) & 0xC0);

        more(a, R.string.more_vision_obstacle);         // off
        assertNull(field(a, "mVisionObstacleSubscribe"));
        assertEquals(0, u(frame()[7]) & 0xC0);
    }

    @Test
    public void trackingADrawnBoxReportsALostTarget() throws Exception {
        // Frame size is set before the screen opens; tearDown puts it back to 0.
        PlayInfo.frameWidth = 1280;
        PlayInfo.frameHeight = 720;
        ControlNormalActivity a = openScreen();
        click(a, R.id.btn_follow);
        assertNotNull(field(a, "trackThread"));
        FollowView follow = find(a.getWindow().getDecorView(), FollowView.class);
        // Drags a box from (250,120) to (350,250) on the follow view; the UP event hands the box
        // to the tracker.
        touch(follow, MotionEvent.ACTION_DOWN, 250, 120);
        touch(follow, MotionEvent.ACTION_MOVE, 350, 250);
        touch(follow, MotionEvent.ACTION_UP, 350, 250);
        String missing = a.getString(R.string.target_missing);
        // Each poll feeds a fresh blank frame; when nothing matches the box, the screen reports
        // the target as missing with a toast.
        waitUntil(() -> {
            a.onUpdateFrame(1280, 720, new byte[1280 * 720 * 3 / 2]);
            return missing.equals(ShadowToast.getTextOfLatestToast());
        });
    }

    @Test
    public void trackerBoxesDriveTheFrameAfterGo() throws Exception {
        PlayInfo.frameWidth = 1280;
        PlayInfo.frameHeight = 720;
        ControlNormalActivity a = openScreen();
        click(a, R.id.btn_follow);
        Handler handler = field(a, "myHandler");
        // Three rectangles, each 100x200 at x 590 and y 260, posted through the screen's handler
        // as TrackThread would post them, make the go button appear.
        for (int i = 0; i < 3; i++) {
            handler.obtainMessage(TrackThread.MSG_TARGET_RECT, new int[]{590, 260, 100, 200}).sendToTarget();
            idle();
        }
        assertEquals(View.VISIBLE, a.findViewById(R.id.btn_follow_go).getVisibility());
        click(a, R.id.btn_follow_go);
        // 590 + 100/2 = 640 is the centre of a 1280-wide frame, so after go the trim stays at its
        // middle value.
        for (int i = 0; i < 3; i++) {
            handler.obtainMessage(TrackThread.MSG_TARGET_RECT, new int[]{590, 260, 100, 200}).sendToTarget();
            idle();
        }
        byte[] f = frame();
        assertEquals(255 - 128, u(f[3]));               // same size as the target: distance 128
        assertEquals(0x80, u(f[5]));                    // centred: rotate trim 16
        for (int i = 0; i < 3; i++) {
            // 1050 + 50 = 1100 is 460 px right of centre, which pushes the rotate trim to its
            // upper limit.
            handler.obtainMessage(TrackThread.MSG_TARGET_RECT, new int[]{1050, 260, 100, 200}).sendToTarget();
            idle();
        }
        // Gives the calculation thread time to produce the new trim before the frame is read.
        Thread.sleep(150);
        assertEquals(128 + 2 * 16, u(frame()[5]));      // far right: rotate trim 32
    }

    /**
     * Runs one thread for about 120 ms with fixed inputs, then cancels and joins it, so the
     * getters read the values from its last pass.
     */
    private static TrackCalculationThread pid(float centreX, float centreY, float target, float now) throws Exception {
        TrackCalculationThread t = new TrackCalculationThread();
        t.setNowRectWidthCenter(centreX);
        t.setNowRectHeightCenter(centreY);
        t.setTargetScaleFactor(target);
        t.setNowScaleFactor(now);
        t.start();
        Thread.sleep(120);
        t.cancel();
        t.join();
        return t;
    }

    @Test
    public void pidRules() throws Exception {
        PlayInfo.frameWidth = 640;
        // With width 640 the centre is 320; scale 1.05 against target 1 is inside the dead zone,
        // so every output stays neutral.
        TrackCalculationThread t = pid(320, 360, 1f, 1.05f);   // dead zone, error under 0.08
        assertEquals(16, t.getRotateTrim());
        assertEquals(128, t.getDistance());
        assertEquals(127, t.getVertical());
        t = pid(460, 460, 1f, 1f);                      // err -140 -> -105 * 0.08: trim 24; turning holds distance
        assertEquals(24, t.getRotateTrim());
        assertEquals(127, t.getDistance());
        assertEquals(141, t.getVertical());
        // Centre 0 is 320 px left of centre, far enough to drive the trim below 0, so it is
        // clamped at 0.
        assertEquals(0, pid(0, 360, 1f, 1f).getRotateTrim());  // clamped to 0..32
        assertEquals(128 - 32, pid(320, 360, 1f, 0.75f).getDistance());   // 130 * 0.25
        assertEquals(48, pid(320, 360, 2f, 0f).getDistance());   // clamped to 48..210
        assertEquals(210, pid(320, 360, 0f, 2f).getDistance());
        // Cancelling a finished thread still resets trim to 16 and distance to 127.
        t.cancelCalculation();
        assertEquals(16, t.getRotateTrim());
        assertEquals(127, t.getDistance());
        // 640 frame, centre 320: before any box and after a cancel the running loop does not turn
        t = new TrackCalculationThread();
        t.start();
        Thread.sleep(120);
        assertEquals(16, t.getRotateTrim());
        t.setNowRectWidthCenter(0);
        Thread.sleep(120);
        t.cancelCalculation();
        Thread.sleep(120);
        assertEquals(16, t.getRotateTrim());
        t.cancel();
        t.join();
        PlayInfo.droneEnum = DroneEnum.drone5;          // drone5: KP 0.03, no distance hold
        // The same 140 px offset as the earlier case now moves the trim by only 3, and distance
        // stays at 128.
        t = pid(460, 360, 1f, 1f);
        assertEquals(16 + 3, t.getRotateTrim());
        assertEquals(128, t.getDistance());
    }
}
