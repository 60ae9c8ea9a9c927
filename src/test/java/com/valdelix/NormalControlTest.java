package com.valdelix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.media.SoundPool;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.valdelix.baselibrary.model.PlayInfo;
import com.valdelix.baselibrary.utils.SoundPoolUtil;
import com.valdelix.gpspro.R;
import com.valdelix.gpspro.activity.MyMediaActivity;
import com.valdelix.gpspro.activity.control.ControlNormalActivity;
import com.valdelix.gpspro.app.MyApplication;
import com.valdelix.gpspro.more.MorePopupNormalView;
import com.valdelix.gpspro.music.EditModeView;
import com.valdelix.gpspro.setting.SettingPopupView;
import com.valdelix.gpspro.view.TLPSpeedPopupWindow;
import com.valdelix.gpspro.view.CameraButton;
import com.valdelix.gpspro.view.dialog.SlidePopupView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowSoundPool;
import org.robolectric.shadows.SensorEventBuilder;

import java.lang.reflect.Field;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetSocketAddress;
import java.net.SocketTimeoutException;
import java.time.Duration;

/**
 * The normal control screen. The app's Wi-Fi gateway points at 127.0.0.1, so the 20-byte
 * 66 14 … 99 stick frames it sends to the drone (UDP 8080) are read here on a loopback socket.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w640dp-h360dp-land-mdpi")
public class NormalControlTest {

    /**
     * Static so the helpers used by DetectorTest reach the same screen; null once it is torn down.
     */
    static ActivityController<ControlNormalActivity> controller;
    /**
     * Local socket standing for the drone's UDP port; closeScreen closes it and sets it to null.
     */
    static DatagramSocket drone;

    // helpers (also used by DetectorTest)
    /** Wi-Fi up with the gateway (the drone's address) at 127.0.0.1, and a socket on its UDP port. */
    static ControlNormalActivity openScreen() throws Exception {
        // Created unbound so address reuse can be set before bind, letting the next test bind port
        // 8080 again right after this one closes it.
        drone = new DatagramSocket(null);
        drone.setReuseAddress(true);
        drone.bind(new InetSocketAddress("127.0.0.1", 8080));
        // A 100 ms timeout makes receive return, so nextFrame can check its deadline.
        drone.setSoTimeout(100);
        StandInWifi.pointAtThisMachine();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_MEDIA_IMAGES,
                Manifest.permission.READ_MEDIA_VIDEO, Manifest.permission.RECORD_AUDIO);
        MyApplication.getInstance().initMainSaveFilePath();
        controller = Robolectric.buildActivity(ControlNormalActivity.class).setup();
        idle();
        return controller.get();
    }

    static void closeScreen() {
        // Skipped when a test already destroyed the screen and set controller to null.
        if (controller != null) controller.pause().stop().destroy();
        controller = null;
        StandInWifi.leave();
        if (drone != null) drone.close();
        drone = null;
    }

    @After
    public void tearDown() {
        closeScreen();
        // deviceId is static and the trim test changes it, so it is reset for later tests.
        PlayInfo.deviceId = 0;
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    static void idleFor(long ms) {
        // Moves the main looper clock forward, running delayed tasks such as the one-second button
        // pulses.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    static void click(Activity a, int id) {
        a.findViewById(id).performClick();
        idle();
    }

    /** Next stick frame the drone receives, or null when none comes within 300 ms. */
    static byte[] nextFrame() throws Exception {
        // Each receive waits up to 100 ms, so a 300 ms deadline gives about three tries.
        long end = System.currentTimeMillis() + 300;
        // The buffer is larger than a frame, so longer packets show their real length and are
        // skipped.
        byte[] buf = new byte[64];
        while (System.currentTimeMillis() < end) {
            DatagramPacket p = new DatagramPacket(buf, buf.length);
            try {
                drone.receive(p);
            } catch (SocketTimeoutException e) {
                continue;
            }
            // Only 20-byte packets starting with 0x66 count as stick frames; anything else is
            // dropped and the wait goes on.
            if (p.getLength() == 20 && buf[0] == 0x66) {
                byte[] f = new byte[20];
                System.arraycopy(buf, 0, f, 0, 20);
                return f;
            }
        }
        return null;
    }

    /** A frame built after the last change: older frames in flight are skipped. */
    static byte[] frame() throws Exception {
        // The pause lets the send thread build frames with the new state; the 80 ms drain then
        // discards queued frames, so the one returned reflects the last change.
        Thread.sleep(80);
        long end = System.currentTimeMillis() + 80;
        while (System.currentTimeMillis() < end) nextFrame();
        byte[] f = nextFrame();
        assertNotNull("no stick frame", f);
        assertFrameShape(f);
        return f;
    }

    static void assertFrameShape(byte[] f) {
        // Checks the header 0x66, length byte 20, trailer 0x99, byte 18 as XOR of bytes 2..17, and
        // bytes 8..17 as zero; for example bytes 2..7 of 80 80 80 80 00 02 XOR to 02.
        assertEquals(0x66, f[0] & 0xFF);
        assertEquals(20, f[1]);
        assertEquals(0x99, f[19] & 0xFF);
        int xor = 0;
        for (int i = 2; i < 18; i++) xor ^= f[i] & 0xFF;
        assertEquals("XOR of bytes 2..17", xor, f[18] & 0xFF);
        for (int i = 8; i < 18; i++) assertEquals(0, f[i]);
    }

    /**
     * Reads a byte as unsigned, so 0x80 compares as 128 instead of -128.
     */
    static int u(byte b) {
        return b & 0xFF;
    }

    @SuppressWarnings("unchecked")
    static <T> T field(Object o, String name) throws Exception {
        // Given a Class, the field is looked up there and read as static; otherwise only the
        // object's own runtime class is searched, not its superclasses.
        Field f = (o instanceof Class ? (Class<?>) o : o.getClass()).getDeclaredField(name);
        f.setAccessible(true);
        return (T) f.get(o);
    }

    static ShadowSoundPool sounds() throws Exception {
        // Reads SoundPoolUtil's static pool so tests can ask which sound resources were played.
        return shadowOf((SoundPool) field(SoundPoolUtil.class, "soundPool"));
    }

    static <T extends View> T find(View root, Class<T> type) {
        // Only shown views match, and children are scanned last to first, so the popup added last
        // is found first.
        if (type.isInstance(root) && root.isShown()) return type.cast(root);
        if (root instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) root;
            for (int i = g.getChildCount() - 1; i >= 0; i--) {
                T t = find(g.getChildAt(i), type);
                if (t != null) return t;
            }
        }
        return null;
    }

    /** More button, then the entry with this label in the popup's grid. */
    static void more(Activity a, int label) {
        click(a, R.id.btn_more);
        MorePopupNormalView popup = find(a.getWindow().getDecorView(), MorePopupNormalView.class);
        assertNotNull(popup);
        RecyclerView rv = popup.findViewById(R.id.rv_more_normal);
        // The grid is laid out at 800x1000 so its entries exist as children before they are
        // searched by label.
        rv.measure(View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY));
        rv.layout(0, 0, 800, 1000);
        String text = a.getString(label);
        for (int i = 0; i < rv.getChildCount(); i++) {
            View item = rv.getChildAt(i);
            // Entries are matched by their text against the label string resource.
            if (text.equals(((TextView) item.findViewById(R.id.tv_more_normal_text)).getText().toString())) {
                item.performClick();
                idle();
                return;
            }
        }
        throw new AssertionError("no More entry " + text);
    }

    /** Slides the open slide-to-confirm popup to its end. */
    static void slide(Activity a) {
        SlidePopupView popup = find(a.getWindow().getDecorView(), SlidePopupView.class);
        assertNotNull(popup);
        SeekBar bar = popup.findViewById(R.id.sb_slide);
        // Moves the bar to its maximum and calls the stop-tracking callback directly, as when a
        // finger lifts at the end.
        bar.setProgress(bar.getMax());
        shadowOf(bar).getOnSeekBarChangeListener().onStopTrackingTouch(bar);
        idle();
    }

    static void touch(View v, int action, float x, float y) {
        long t = SystemClock.uptimeMillis();
        // Down time and event time are the same, with no meta state.
        MotionEvent e = MotionEvent.obtain(t, t, action, x, y, 0);
        v.dispatchTouchEvent(e);
        e.recycle();
    }

    @Test
    public void screenOpensAndShowsDroneTelemetry() throws Exception {
        ControlNormalActivity a = openScreen();
        assertNotNull(a.findViewById(R.id.rocker_left));
        // VisonNormalParse: a 10-byte 0x66 frame, voltage 3.8 V, photo button pressed
        MyApplication.getInstance().onTcpReceiveData(new byte[]{0x66, 38, 1, 0, 0, 0, 0, 0, 0, 0});
        // Idle lets the main thread apply the telemetry before the battery level and shoot mode
        // are read.
        idle();
        assertEquals(5, ((ImageView) a.findViewById(R.id.iv_electricity)).getDrawable().getLevel());
        assertEquals(CameraButton.Mode.PHOTO, ((CameraButton) a.findViewById(R.id.btn_shoot)).getMode());
        assertTrue("shutter sound", sounds().wasResourcePlayed(R.raw.shutter));
        // 3.3 V, record button pressed: level 1 and the shoot button switches to video
        MyApplication.getInstance().onTcpReceiveData(new byte[]{0x66, 33, 2, 0, 0, 0, 0, 0, 0, 0});
        idle();
        assertEquals(1, ((ImageView) a.findViewById(R.id.iv_electricity)).getDrawable().getLevel());
        assertEquals(CameraButton.Mode.VIDEO, ((CameraButton) a.findViewById(R.id.btn_shoot)).getMode());
    }

    @Test
    public void rockerModeSendsStickFramesAndOffStopsThem() throws Exception {
        ControlNormalActivity a = openScreen();
        // Before rocker mode is switched on the screen sends nothing.
        assertNull("no frames before rocker mode", nextFrame());
        more(a, R.string.more_rocker);
        assertEquals(View.VISIBLE, a.findViewById(R.id.rocker_layout).getVisibility());
        byte[] f = frame();
        // Centred sticks read 0x80 on bytes 2 and 3, and byte 7 is 0x02 in plain rocker mode.
        assertEquals(0x80, u(f[2]));
        assertEquals(0x80, u(f[3]));
        assertEquals(0x02, u(f[7]));
        View right = a.findViewById(R.id.rocker_right);
        // Touching the right edge at half height is a full push right; the stick image hides while
        // the stick is held.
        touch(right, MotionEvent.ACTION_DOWN, right.getWidth(), right.getHeight() / 2f);
        assertEquals(View.GONE, a.findViewById(R.id.right_img).getVisibility());
        // full right at speed 0 (factor 0.3): 128 + 127 * 0.3 = 166
        assertEquals(166, u(frame()[2]));
        touch(right, MotionEvent.ACTION_UP, right.getWidth(), right.getHeight() / 2f);
        // Releasing the stick centres it again.
        assertEquals(0x80, u(frame()[2]));
        more(a, R.string.more_rocker);
        // Frames already sent are drained first, so only a frame sent after switching off would
        // fail the check.
        Thread.sleep(100);
        while (nextFrame() != null) ;
        assertNull("rocker off stops the frames", nextFrame());
    }

    @Test
    public void flightButtonsPulseTheirBitsForOneSecond() throws Exception {
        ControlNormalActivity a = openScreen();
        more(a, R.string.more_rocker);
        click(a, R.id.btn_fly);
        // Fly sets 0x01 in the low nibble of byte 6 and disables the button; after 1000 ms the bit
        // clears and the button is enabled again.
        assertEquals(0x01, frame()[6] & 0x0F);
        assertFalse(a.findViewById(R.id.btn_fly).isEnabled());
        idleFor(1000);
        assertEquals(0, frame()[6] & 0x0F);
        assertTrue(a.findViewById(R.id.btn_fly).isEnabled());
        click(a, R.id.btn_stop);
        // Stop pulses 0x02 and calibrate 0x04 the same way, after which all of byte 6 is zero.
        assertEquals(0x02, frame()[6] & 0x0F);
        idleFor(1000);
        click(a, R.id.btn_cali);
        assertEquals(0x04, frame()[6] & 0x0F);
        idleFor(1000);
        assertEquals(0, frame()[6]);
    }

    @Test
    public void trimStaysWithin0To32AndShiftsTheStick() throws Exception {
        // Set before the screen opens, since the trim pad is shown only for this device; tearDown
        // resets it.
        PlayInfo.deviceId = PlayInfo.DeviceId._872_DOUBLE_CAMERA.getId();  // trim pad only here
        ControlNormalActivity a = openScreen();
        more(a, R.string.more_rocker);
        click(a, R.id.trim_btn);
        assertEquals(View.VISIBLE, a.findViewById(R.id.trim_layout).getVisibility());
        for (int i = 0; i < 4; i++) click(a, R.id.trim_right_btn);
        // Four steps to trim 20 giving +8 means trim starts at 16 with (trim - 16) * 2 added: 30
        // steps left stop at 0 for 128 - 32 = 96, and 40 forward stop at 32 for 128 + 32 = 160 on
        // byte 3.
        assertEquals(128 + 8, u(frame()[2]));          // trim 20: +2 per step
        for (int i = 0; i < 30; i++) click(a, R.id.trim_left_btn);
        assertEquals(128 - 32, u(frame()[2]));         // trim 0 at most: -32
        assertTrue(sounds().wasResourcePlayed(R.raw.btn_trim_centre));
        for (int i = 0; i < 40; i++) click(a, R.id.trim_forward_btn);
        assertEquals(128 + 32, u(frame()[3]));         // trim 32 at most: +32
    }

    @Test
    public void speedStepsChangeTheStickRange() throws Exception {
        ControlNormalActivity a = openScreen();
        more(a, R.string.more_rocker);
        View right = a.findViewById(R.id.rocker_right);
        touch(right, MotionEvent.ACTION_DOWN, right.getWidth(), right.getHeight() / 2f);
        // Each More speed entry moves to the next factor: 128 + 127 * 0.3 = 166, 128 + 127 * 0.6 =
        // 204, 128 + 127 = 255, then back to 166.
        assertEquals(166, u(frame()[2]));              // speed 0: 0.3
        more(a, R.string.more_speed);
        assertEquals(204, u(frame()[2]));              // speed 1: 0.6
        more(a, R.string.more_speed);
        assertEquals(255, u(frame()[2]));              // speed 2: 1.0
        more(a, R.string.more_speed);
        assertEquals(166, u(frame()[2]));
        // inside the dead zone (112..144) the stick reads 0x80
        touch(right, MotionEvent.ACTION_MOVE, right.getWidth() * 0.53f, right.getHeight() / 2f);
        assertEquals(0x80, u(frame()[2]));
    }

    @Test
    public void headlessCameraTiltAndRollSetTheirBits() throws Exception {
        ControlNormalActivity a = openScreen();
        more(a, R.string.more_rocker);
        more(a, R.string.text_headless);
        // Headless adds 0x01 to byte 7, so 0x02 becomes 0x03.
        assertEquals(0x03, u(frame()[7]));
        more(a, R.string.more_camera_adjust);
        View tilt = a.findViewById(R.id.vtv_camera_up_down);
        assertEquals(View.VISIBLE, tilt.getVisibility());
        // Laid out at 36x160 so y = 0 is the top of the tilt control.
        tilt.measure(View.MeasureSpec.makeMeasureSpec(36, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(160, View.MeasureSpec.EXACTLY));
        tilt.layout(0, 0, 36, 160);
        touch(tilt, MotionEvent.ACTION_DOWN, 18, 0);     // top: camera up
        // Bits 0x30 of byte 7 carry the tilt: 0x20 while pushed up, 0 once released.
        assertEquals(0x20, u(frame()[7]) & 0x30);
        touch(tilt, MotionEvent.ACTION_UP, 18, 0);       // back to the centre
        assertEquals(0, u(frame()[7]) & 0x30);
        more(a, R.string.more_roll);
        View right = a.findViewById(R.id.rocker_right);
        touch(right, MotionEvent.ACTION_DOWN, right.getWidth() / 2f, 0);  // hard push forward
        // The pause gives the screen time to act on the hard forward push before roll bit 0x08 in
        // byte 6 is expected.
        Thread.sleep(200);
        assertEquals(0x08, frame()[6] & 0x08);
    }

    @Test
    public void gravityControlDrivesTheRightStick() throws Exception {
        SensorManager sm = (SensorManager) RuntimeEnvironment.getApplication().getSystemService(Context.SENSOR_SERVICE);
        // The accelerometer is added before the screen opens so the screen can find it.
        Sensor accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
        shadowOf(sm).addSensor(accelerometer);
        ControlNormalActivity a = openScreen();
        more(a, R.string.more_rocker);
        more(a, R.string.more_gravity);
        // the attitude at start is neutral; tilting the right edge down 5 m/s2 is full right
        shadowOf(sm).sendSensorEventToListeners(SensorEventBuilder.newBuilder(accelerometer, new float[]{0, 0, 9.8f}).build());
        assertEquals(0x80, u(frame()[2]));
        shadowOf(sm).sendSensorEventToListeners(SensorEventBuilder.newBuilder(accelerometer, new float[]{0, 5f, 8.4f}).build());
        assertEquals(166, u(frame()[2]));
    }

    @Test
    public void gravityAloneSendsAndRockerOffKeepsTrackingFrames() throws Exception {
        ControlNormalActivity a = openScreen();
        // Gravity control alone starts frames; after tracking starts, switching rocker mode off
        // must not stop them, since both use the same send thread.
        more(a, R.string.more_gravity);                 // turns rocker mode on with it
        assertEquals(0x80, u(frame()[2]));
        click(a, R.id.btn_follow);                      // tracking shares the send thread
        more(a, R.string.more_rocker);                  // rocker mode off
        assertEquals(0x80, u(frame()[2]));
    }

    @Test
    public void leavingTheScreenInRockerModeStopsTheFrames() throws Exception {
        ControlNormalActivity a = openScreen();
        more(a, R.string.more_rocker);
        frame();
        // Destroyed here and controller set to null, so closeScreen does not destroy it a second
        // time.
        controller.pause().stop().destroy();
        controller = null;
        Thread.sleep(100);
        // Frames already on their way are drained for 100 ms before silence is expected.
        for (long end = System.currentTimeMillis() + 100; System.currentTimeMillis() < end; ) nextFrame();
        assertNull(nextFrame());
    }

    @Test
    public void drawnTrackFlightSteersAlongThePath() throws Exception {
        ControlNormalActivity a = openScreen();
        more(a, R.string.more_rocker);
        more(a, R.string.more_track);
        View track = a.findViewById(R.id.track_fly_tv);
        assertEquals(View.VISIBLE, track.getVisibility());
        assertEquals(View.GONE, a.findViewById(R.id.rocker_right).getVisibility());
        // Draws a straight line at height 90 from x = 20 to x = 160, so the path heads right.
        touch(track, MotionEvent.ACTION_DOWN, 20, 90);
        for (int x = 40; x <= 160; x += 20) touch(track, MotionEvent.ACTION_MOVE, x, 90);
        touch(track, MotionEvent.ACTION_UP, 160, 90);
        // A short clock advance starts the flight along the drawn path before the frame is read.
        idleFor(40);
        // heading right at half throw: 191 -> speed 0: 128 + 63 * 0.3 = 146
        assertEquals(146, u(frame()[2]));
        // After two more seconds the path has ended and the stick is centred.
        idleFor(2000);                                  // end of the path: centred
        assertEquals(0x80, u(frame()[2]));
    }

    @Test
    public void cameraModePopupAndShootButtonTakePhotosAndVideos() throws Exception {
        ControlNormalActivity a = openScreen();
        CameraButton shoot = a.findViewById(R.id.btn_shoot);
        // Each pair is a mode button id and a code, 1 for video and 2 for time-lapse, used to pick
        // the expected mode.
        for (int[] mode : new int[][]{{R.id.btn_camera_mode_video, 1}, {R.id.btn_camera_mode_time_lapse_photography, 2}}) {
            click(a, R.id.btn_camera_mode);
            // The popup window is private to the screen's mode popup, so both levels are read by
            // reflection.
            PopupWindow window = field(field(a, "switchCameraModePopupWindow"), "popupWindow");
            assertTrue(window.isShowing());
            window.getContentView().findViewById(mode[0]).performClick();
            idle();
            assertEquals(mode[1] == 1 ? CameraButton.Mode.VIDEO : CameraButton.Mode.TIME_LAPSE_PHOTOGRAPHY, shoot.getMode());
            click(a, R.id.btn_shoot);
            // Each shoot click toggles isShootSwitch: on after the first, off after the second.
            assertTrue("recording", field(a, "isShootSwitch"));
            click(a, R.id.btn_shoot);
            assertFalse("stopped", field(a, "isShootSwitch"));
        }
        // The time-lapse speed popup shown in the last loop pass is still open.
        assertTrue("time-lapse speed popup", ((TLPSpeedPopupWindow) field(a, "tlpSpeedPopupWindow")).isShowing());
        click(a, R.id.btn_camera_mode);
        PopupWindow window = field(field(a, "switchCameraModePopupWindow"), "popupWindow");
        window.getContentView().findViewById(R.id.btn_camera_mode_photo).performClick();
        // Played sounds are cleared here, so the shutter check counts only the photo taken next.
        sounds().clearPlayed();
        click(a, R.id.btn_shoot);
        idle();
        assertTrue("shutter sound", sounds().wasResourcePlayed(R.raw.shutter));
    }

    @Test
    public void timeLapseTurnRunsOnlyWhileTheShootButtonIsInAWindow() throws Exception {
        CameraButton shoot = openScreen().findViewById(R.id.btn_shoot);
        shoot.switchMode(CameraButton.Mode.TIME_LAPSE_PHOTOGRAPHY);
        shoot.setRecordState(true);
        // Both results are captured before setRecordState(false), and the asserts run after it, so
        // the animator is stopped even when an assert fails.
        ValueAnimator turn = field(shoot, "mValueAnimator");
        ViewGroup parent = (ViewGroup) shoot.getParent();
        parent.removeView(shoot);                       // left while recording
        // Removed from its window while recording, the turn animation must not run; added back, it
        // must run again.
        boolean turnsAway = turn.isStarted();
        parent.addView(shoot);
        boolean turnsBack = turn.isStarted();
        shoot.setRecordState(false);
        assertFalse(turnsAway);
        assertTrue(turnsBack);
    }

    @Test
    public void buttonsOpenWhatTheyOpen() throws Exception {
        ControlNormalActivity a = openScreen();
        click(a, R.id.btn_more);
        assertNotNull(find(a.getWindow().getDecorView(), MorePopupNormalView.class));
        click(a, R.id.btn_zoom);
        // Zoom shows the gesture layer and disables the filter button; the first child of the zoom
        // dialog sets the scale factor to 2.
        assertEquals(View.VISIBLE, a.findViewById(R.id.ges_control).getVisibility());
        assertFalse(a.findViewById(R.id.btn_filter).isEnabled());
        ((ViewGroup) a.findViewById(R.id.zoom_dialog)).getChildAt(0).performClick();   // "+" enlarges
        assertEquals(2f, (float) field(a, "mScaleFactor"), 0f);
        // Zoom is closed first, then filter opens and disables the zoom button in turn.
        click(a, R.id.btn_zoom);
        click(a, R.id.btn_filter);
        assertFalse(a.findViewById(R.id.btn_zoom).isEnabled());
        click(a, R.id.btn_music);
        EditModeView music = find(a.getWindow().getDecorView(), EditModeView.class);
        assertNotNull(music);
        // Closing the music panel removes it from the shown views entirely.
        music.findViewById(R.id.btn_edit_mode_close).performClick();
        assertNull(find(a.getWindow().getDecorView(), EditModeView.class));
        click(a, R.id.btn_setting);
        assertNotNull(find(a.getWindow().getDecorView(), SettingPopupView.class));
        click(a, R.id.btn_media);
        // The media button starts the gallery and finishes this screen.
        Intent media = shadowOf(a).getNextStartedActivity();
        assertEquals(MyMediaActivity.class.getName(), media.getComponent().getClassName());
        assertTrue(a.isFinishing());
    }
}
