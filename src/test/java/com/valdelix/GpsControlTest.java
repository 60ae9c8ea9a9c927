/*
 * Opens the GPS control screens with a model string in MyApplication.lgDroneType and captures
 * every frame the app sends in ShadowUdpSend.SENT. Telemetry is fed in through MyApplication, and
 * the tests check both the outgoing frame bytes and the screen state. setUp selects the LanGuang
 * protocol and clears the capture; tearDown destroys any open screen and resets the static fields,
 * because all tests share the application's static state. The converter tests at the end call
 * LGDataUtils directly with hand-built bodies.
 */
package com.valdelix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.location.Location;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.lxj.xpopup.XPopup;
import com.valdelix.base_map.LngLat;
import com.valdelix.baselibrary.base.BaseApplication;
import com.valdelix.baselibrary.egl.filter.type.FilterType;
import com.valdelix.baselibrary.egl.manager.ParamsManager;
import com.valdelix.baselibrary.helper.FunctionHelper;
import com.valdelix.gpspro.R;
import com.valdelix.gpspro.activity.control.BaseControlActivity;
import com.valdelix.gpspro.activity.control.HintInfoActivity;
import com.valdelix.gpspro.activity.control.LanGuangActivity;
import com.valdelix.gpspro.activity.control.LanGuangHyActivity;
import com.valdelix.gpspro.app.MyApplication;
import com.valdelix.gpspro.bean.RecordBean;
import com.valdelix.gpspro.bean.SettingBean;
import com.valdelix.gpspro.cache.ACache;
import com.valdelix.gpspro.model.LiteDao;
import com.valdelix.gpspro.model.ProtocolEnum;
import com.valdelix.gpspro.more.MoreBean;
import com.valdelix.gpspro.more.MorePopupView;
import com.valdelix.gpspro.more.MoreType;
import com.valdelix.gpspro.view.CameraButton;
import com.valdelix.gpspro.view.dialog.CalibrationCompleteDialog;
import com.valdelix.gpspro.view.dialog.CalibrationDialog;
import com.valdelix.gpspro.view.dialog.ProgressDialog;
import com.valdelix.gpspro.view.dialog.RecordPopu;
import com.valdelix.gpspro.view.dialog.SlidePopupView;
import com.valdelix.gpspro.view.dialog.TFPopu;
import com.valdelix.macrochip.mode.LGControlHyBean;
import com.valdelix.macrochip.mode.LGPlaneGpsBean;
import com.valdelix.macrochip.mode.LGTestBean;
import com.valdelix.macrochip.sdk.LGDataUtils;

import io.reactivex.functions.Consumer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;

/**
 * The GPS screens (HintInfoActivity, LanGuangActivity, LanGuangHyActivity on
 * BaseControlActivity) and the LanGuang protocol (layouts: stubs/native/LGDataUtils.c). Frames the app
 * sends are taken at BaseApplication.writeUDPCmd; drone telemetry goes in as the stand-in drone's
 * packets through MyApplication.onTcpReceiveData (0x58 frames) and onUdpReceiveData.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w640dp-h360dp-land-mdpi", shadows = ShadowUdpSend.class,
        instrumentedPackages = "com.valdelix.baselibrary.base")
public class GpsControlTest {

    /**
     * Kept so that tearDown can destroy the screen; it is null when no screen was opened through
     * open or when a test has already closed it.
     */
    private ActivityController<? extends Activity> controller;
    private Activity activity;

    @Before
    public void setUp() {
        // Cleared so that frames sent during earlier tests cannot satisfy sent() in this one.
        ShadowUdpSend.SENT.clear();
        MyApplication.protocol = ProtocolEnum.LAN_GUANG;
    }

    @After
    public void tearDown() {
        // Pausing, stopping and destroying in order lets the screen stop its send streams before
        // the protocol is reset to NONE.
        if (controller != null) controller.pause().stop().destroy();
        MyApplication.protocol = ProtocolEnum.NONE;
        MyApplication.lgDroneType = "";
        MyApplication.isTest = false;
    }

    // ------------------------------------------------------------------ helpers

    private static void idle() {
        // idle runs only tasks that are due now; delayed posts need idleFor.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Lets the Rx interval threads run while the main looper keeps up. */
    private static boolean waitFor(BooleanSupplier done, long ms) throws InterruptedException {
        // Each round sleeps 20 ms of wall time, so Rx interval threads can run, and advances the
        // looper clock by the same 20 ms, so delayed main-thread posts move in step. On timeout it
        // returns the last check instead of failing, and the caller asserts.
        for (long t = 0; t < ms; t += 20) {
            if (done.getAsBoolean()) return true;
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
        }
        return done.getAsBoolean();
    }

    private <T extends Activity> T open(Class<T> cls, String model) {
        // Set before the activity is built, so the model is already in place during onCreate.
        MyApplication.lgDroneType = model;
        ActivityController<T> c = Robolectric.buildActivity(cls).setup();
        controller = c;
        activity = c.get();
        idle();
        return c.get();
    }

    /** App-to-drone frames 68 TYPE LEN ..., checksum checked. */
    private static List<byte[]> sent(int type, int len) {
        // Keeps frames of exactly len + 4 bytes (0x68 header, type, length, body, checksum). For
        // example, type 1 with length 13 matches only 17-byte frames, so an 8-byte control frame
        // of type 1 is not counted.
        List<byte[]> out = new ArrayList<>();
        for (byte[] f : ShadowUdpSend.SENT) {
            if (f.length == len + 4 && (f[0] & 0xff) == 0x68 && f[1] == type && f[2] == len) {
                byte xor = 0;
                for (int i = 1; i < f.length - 1; i++) xor ^= f[i];
                // The checksum is the XOR of every byte from type through the last body byte, and
                // it is asserted for every matching frame, not just the one a test later picks.
                assertEquals("checksum of " + Arrays.toString(f), xor, f[f.length - 1]);
                out.add(f);
            }
        }
        return out;
    }

    private static byte[] last(int type, int len) {
        List<byte[]> frames = sent(type, len);
        // Fails with the frame type in the message instead of an index error when nothing was
        // sent.
        assertFalse("no frame " + type, frames.isEmpty());
        return frames.get(frames.size() - 1);
    }

    /** Drone telemetry as the stand-in drone sends it: 58 TYPE LEN BODY XOR. */
    private static void drone(int type, byte[] body) {
        // Delivers one framed packet as if it came over TCP, then drains the looper so that the
        // screen updates posted to the main thread run before the test reads them.
        MyApplication.getInstance().onTcpReceiveData(ShadowUdpSend.lanGuang(type, body));
        idle();
    }

    /** Plane info 3000 (0x8B): battery, satellites, fly mode, armed, INS/XY/Z calibration flags. */
    private static void plane(int bat, int gps, int flyMode, int armed, int ins, int xy, int z) {
        // The 26-byte body is all zero apart from the positions listed, so each call fully
        // replaces the previous plane state rather than adding to it.
        byte[] b = new byte[26];
        b[0] = (byte) bat;
        b[1] = (byte) gps;
        b[2] = 1;
        b[3] = 1;
        b[10] = (byte) flyMode;
        b[11] = (byte) armed;
        b[12] = (byte) ins;
        b[13] = (byte) xy;
        b[14] = (byte) z;
        drone(0x8B, b);
    }

    private <T> T popup(Class<T> cls) {
        ViewGroup decor = (ViewGroup) activity.getWindow().getDecorView();
        // Searches from the last decor child, so if two popups of the same class are open, the
        // topmost one is returned.
        for (int i = decor.getChildCount() - 1; i >= 0; i--) {
            if (cls.isInstance(decor.getChildAt(i))) return cls.cast(decor.getChildAt(i));
        }
        return null;
    }

    private String text(int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private int level(int id) {
        // These icons show their state through the drawable level, not through a separate image.
        return ((ImageView) activity.findViewById(id)).getDrawable().getLevel();
    }

    private void click(int id) {
        activity.findViewById(id).performClick();
        idle();
    }

    /** Slides the open slide-to-confirm popup to the end. */
    private void slide() {
        SlidePopupView popup = popup(SlidePopupView.class);
        assertNotNull("slide popup", popup);
        SeekBar bar = popup.findViewById(R.id.sb_slide);
        // setProgress alone does not end the drag, so the stop-tracking callback is called
        // directly, as a finger lift would do; this is what triggers the slide action.
        bar.setProgress(bar.getMax());
        shadowOf(bar).getOnSeekBarChangeListener().onStopTrackingTouch(bar);
        idle();
    }

    /** Opens the More popup and taps the entry with this text. */
    private void tapMore(int textRes) {
        click(R.id.btn_more);
        RecyclerView rv = popup(MorePopupView.class).findViewById(R.id.rv_more);
        // Without an explicit measure and layout the RecyclerView binds no children and
        // getChildCount is 0; 2000 px of height leaves room for every entry.
        rv.measure(View.MeasureSpec.makeMeasureSpec(600, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
        rv.layout(0, 0, 600, 2000);
        String wanted = activity.getString(textRes);
        for (int i = 0; i < rv.getChildCount(); i++) {
            View item = rv.getChildAt(i);
            if (wanted.equals(((TextView) item.findViewById(R.id.tv_more_text)).getText().toString())) {
                item.performClick();
                idle();
                return;
            }
        }
        // Reached only if no bound row carries the wanted text, for example when the current model
        // does not offer that entry.
        fail("no More entry " + wanted);
    }

    private static int bits(byte[] frame, int bodyIndex) {
        // Skips the three header bytes, so bits(f, 6) reads f[9], the seventh body byte.
        return frame[3 + bodyIndex] & 0xff;
    }

    // ------------------------------------------------------------------ jobs

    @Test
    public void hintScreenRoutesByFlightController() {
        // Each row gives protocol, model string and the screen expected after start; the last row
        // shows that another protocol with no model goes to the base screen.
        Object[][] cases = {
                {ProtocolEnum.LAN_GUANG, "KY7913FX", LanGuangHyActivity.class},
                {ProtocolEnum.LAN_GUANG, "HC7582HM", LanGuangHyActivity.class},
                {ProtocolEnum.LAN_GUANG, "HC7282HM", LanGuangActivity.class},
                {ProtocolEnum.VISON, "", BaseControlActivity.class},
        };
        for (Object[] c : cases) {
            MyApplication.protocol = (ProtocolEnum) c[0];
            HintInfoActivity hint = open(HintInfoActivity.class, (String) c[1]);
            click(R.id.btn_hint_start);
            // getNextStartedActivity removes the intent it returns, so each loop pass sees only
            // the start caused by its own click.
            Intent next = shadowOf(hint).getNextStartedActivity();
            assertEquals(c[1].toString(), ((Class<?>) c[2]).getName(), next.getComponent().getClassName());
            assertTrue(hint.isFinishing());
        }
    }

    @Test
    public void hintScreenWaitsForTheLanGuangModel() {
        HintInfoActivity hint = open(HintInfoActivity.class, "");
        click(R.id.btn_hint_start);
        // With no model known yet, start does nothing except change the state text.
        assertNull(shadowOf(hint).getNextStartedActivity());
        assertEquals(hint.getString(R.string.hint_waiting_drone), text(R.id.tv_hint_state));
        // The settings echo carries the model name.
        byte[] echo = new byte[12];
        // The first 8 bytes of the 12-byte echo hold the model name as ASCII; the rest stay zero.
        System.arraycopy("KY7583FX".getBytes(), 0, echo, 0, 8);
        drone(0x8E, echo);
        // idleFor rather than idle, so that main-thread tasks delayed by up to 600 ms also run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        assertEquals(LanGuangHyActivity.class.getName(),
                shadowOf(hint).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void hyScreenStreamsControlExtensionAndSettings() throws Exception {
        open(LanGuangHyActivity.class, "HC7582HM");
        // Control frames of 13 bytes (type 1), extension frames of 8 bytes (type 11) and settings
        // frames of 4 bytes (type 3); needing five control frames shows the control stream repeats
        // rather than sending once.
        assertTrue(waitFor(() -> sent(1, 13).size() >= 5 && !sent(11, 8).isEmpty() && !sent(3, 4).isEmpty(), 2000));
        byte[] control = last(1, 13);
        // The first six body bytes are the four sticks and the two trims, in LGControlHyBean's
        // field order; 128 and 32 are their resting values.
        assertEquals(Arrays.asList(128, 128, 128, 128, 32, 32), Arrays.asList(bits(control, 0), bits(control, 1),
                bits(control, 2), bits(control, 3), bits(control, 4), bits(control, 5)));
        byte[] setting = last(3, 4);
        // 16-bit little-endian: 600 = 0x58 + 0x02 * 256, so body bytes 0 and 1 are 0x58 and 0x02.
        assertEquals(600, bits(setting, 0) | bits(setting, 1) << 8);   // default height, sent as is
        assertEquals(600, bits(setting, 2) | bits(setting, 3) << 8);
    }

    @Test
    public void lgScreenStreamsItsControlFrameAndCompressesHc7282Distance() throws Exception {
        SettingBean bean = new SettingBean();
        bean.setHeight(100);
        bean.setDistance(600);
        // Stored under the key the screen loads its settings from, before the screen opens, so the
        // first settings frame carries height 100 and distance 600.
        ACache.get(MyApplication.getInstance()).put("setting_lg_data", bean);
        open(LanGuangActivity.class, "HC7282HM");
        assertTrue(waitFor(() -> sent(1, 8).size() >= 2 && !sent(3, 4).isEmpty() && !sent(11, 8).isEmpty(), 2000));
        byte[] setting = last(3, 4);
        assertEquals(100, bits(setting, 0) | bits(setting, 1) << 8);
        // For this model the distance is compressed above 150: (600 - 150) / 18 + 150 = 25 + 150 =
        // 175.
        assertEquals((600 - 150) / 18 + 150, bits(setting, 2) | bits(setting, 3) << 8);
        byte[] gps = new byte[16];
        // Distance sits at body byte 8 of the 16-byte position packet.
        gps[8] = (byte) 175;                                           // reported 175 is 600 again
        drone(0x8C, gps);
        // Displayed distance is expanded back: (175 - 150) * 18 + 150 = 600.
        assertEquals("D:600.0", text(R.id.tv_level));
    }

    @Test
    public void telemetryUpdatesScreenAndSavesFlightRecord() {
        open(LanGuangHyActivity.class, "HC7582HM");
        byte[] info9c = new byte[7];
        info9c[5] = (byte) 200;                                        // 9C distance 200
        drone(0x9C, info9c);
        plane(85, 13, 1, 1, 1, 1, 1);                                  // returning, armed
        assertEquals(4, level(R.id.iv_electricity));
        assertEquals(3, level(R.id.iv_level_moon));
        assertEquals("13", text(R.id.tv_level_number));
        assertEquals(activity.getString(R.string.turn_back_mode), text(R.id.tv_tip));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.btn_cancel).getVisibility());

        byte[] gps = new byte[16];
        gps[0] = (byte) 0x80; gps[1] = (byte) 0xF0; gps[2] = 0x69; gps[3] = 0x0D;   // 22.5 deg
        gps[10] = (byte) 150;                                          // HC7582HM: altitude - 100
        gps[12] = 12;                                                  // vertical 1.2 m/s
        gps[14] = 35;                                                  // horizontal 3.5 m/s
        drone(0x8C, gps);
        assertEquals("H:50.0", text(R.id.tv_vertical));
        assertEquals("D:323.0", text(R.id.tv_level));                  // 150 + 50 * 3.46
        assertEquals("DS:1.2", text(R.id.tv_speed_vertical));
        assertEquals("VS:3.5", text(R.id.tv_speed_level));

        // Counts existing records first, so rows left from other runs do not affect the check.
        int before = LiteDao.getAll(RecordBean.class).size();
        plane(85, 13, 0, 0, 1, 1, 1);                                  // landed and locked
        // A second identical landed packet must not save another record, which the before + 1
        // check below proves.
        plane(85, 13, 0, 0, 1, 1, 1);                                  // the next packet: the same flight
        List<RecordBean> records = LiteDao.getAll(RecordBean.class);
        assertEquals(before + 1, records.size());
        RecordBean record = records.get(records.size() - 1);
        // The saved record takes its values from the readouts shown earlier: D 323, horizontal
        // speed 3.5 and height 50.
        assertEquals(323f, record.getMileage(), 0.01f);
        assertEquals(3.5f, record.getSpeed(), 0.01f);
        assertEquals(50f, record.getAltitude(), 0.01f);
    }

    @Test
    public void leavingTheHyScreenStopsItsStreams() throws Exception {
        open(LanGuangHyActivity.class, "HC7582HM");
        assertTrue(waitFor(() -> !sent(11, 8).isEmpty(), 1000));        // extended stream
        // After destroy, the sleep lets frames that were already queued arrive before the capture
        // is cleared; the next 300 ms must then bring no extension frame.
        controller.pause().stop().destroy();
        controller = null;
        Thread.sleep(200);
        ShadowUdpSend.SENT.clear();
        Thread.sleep(300);
        assertTrue(sent(11, 8).isEmpty());
    }

    @Test
    public void hyPositionBeforeAny9cPacketShowsDistance0() {
        open(LanGuangHyActivity.class, "HC7582HM");
        // With no distance packet received yet, the distance readout starts from 0.
        drone(0x8C, new byte[16]);
        assertEquals("D:0.0", text(R.id.tv_level));
    }

    @Test
    public void linkLossEndsTheRecordingAndTheNextTapStartsOne() throws Exception {
        recordOn(LanGuangActivity.class, "HC7262HM");
        // Event 2016 with no payload; the shared check in nextTapRecords then expects the
        // recording to have stopped.
        MyApplication.getInstance().analysisListener.data(2016, null);
        nextTapRecords();
    }

    @Test
    public void flightModeRecordingEndsWithItsPulseAndTheNextTapStartsOne() throws Exception {
        recordOn(LanGuangHyActivity.class, "HC7582HM");
        // onFarFly is private, so it is reached by reflection; passing true and then false
        // imitates the rise and fall of the pulse.
        Method farFly = LanGuangHyActivity.class.getDeclaredMethod("onFarFly", boolean.class);
        farFly.setAccessible(true);
        farFly.invoke(activity, true);
        farFly.invoke(activity, false);                                 // the 1 s pulse ends
        nextTapRecords();
    }

    /** Opens the screen in video mode and taps shoot: a recording runs. */
    private void recordOn(Class<? extends Activity> screen, String model) throws Exception {
        // Prepares the save path before the screen opens, so that the shoot tap can start a
        // recording.
        MyApplication.getInstance().initMainSaveFilePath();
        open(screen, model);
        ((CameraButton) activity.findViewById(R.id.btn_shoot)).switchMode(CameraButton.Mode.VIDEO);
        click(R.id.btn_shoot);
        assertTrue(FunctionHelper.isRecording());
    }

    /** The recording has ended, and after the shoot button's throttle the next tap starts one. */
    private void nextTapRecords() throws Exception {
        idle();
        assertFalse(FunctionHelper.isRecording());
        // Waits in wall time beyond the shoot button's throttle; a tap any earlier could be
        // ignored.
        Thread.sleep(1100);
        click(R.id.btn_shoot);
        assertTrue(FunctionHelper.isRecording());
    }

    @Test
    public void recordPulseOutlastsTheDisplayToggle() throws Exception {
        open(LanGuangActivity.class, "LSLGCY01");
        ((CameraButton) activity.findViewById(R.id.btn_shoot)).switchMode(CameraButton.Mode.VIDEO);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1100));   // display toggled at 1 s
        click(R.id.btn_shoot);                                          // video bit for 1 s
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));    // toggled again
        ShadowUdpSend.SENT.clear();
        // Frames sent after the second display toggle must still carry bit 0x08 of control body
        // byte 7, so the video pulse is still on.
        assertTrue(waitFor(() -> !sent(1, 8).isEmpty() && (bits(last(1, 8), 7) & 0x08) != 0, 500));
    }

    @SuppressWarnings("unchecked")
    @Test
    public void repeatedObstacleReportKeepsTheWarning() throws Exception {
        open(LanGuangActivity.class, "HC7262HM");
        // The consumer field is declared on BaseControlActivity, so it is looked up there rather
        // than on the subclass.
        Field f = BaseControlActivity.class.getDeclaredField("onVisionObstacleConsumer");
        f.setAccessible(true);
        Consumer<Boolean> result = (Consumer<Boolean>) f.get(activity);
        View warning = activity.findViewById(R.id.obstacle_rl);
        result.accept(true);
        // A second true while the warning is already shown must keep it visible rather than toggle
        // it off.
        result.accept(true);
        assertEquals(View.VISIBLE, warning.getVisibility());
        result.accept(false);
        assertEquals(View.GONE, warning.getVisibility());
    }

    @Test
    public void followSelectedAgainRunsOneFollowStream() throws Exception {
        LanGuangActivity screen = open(LanGuangActivity.class, "HC7262HM");
        Location phone = new Location("gps");
        phone.setLatitude(22.5);
        phone.setLongitude(114.1);
        screen.onCurrentLocation(phone);
        // Follow on, off and on again must leave exactly one follow stream running, not two.
        screen.onPressFollow(true);
        screen.onPressFollow(false);
        screen.onPressFollow(true);
        // The first sleep lets the stream start; frames are then counted over the next full
        // second.
        Thread.sleep(300);
        ShadowUdpSend.SENT.clear();
        Thread.sleep(1000);
        int frames = sent(6, 8).size();
        // At 5 Hz about 5 frames arrive per second, and 7 leaves some slack; two parallel streams
        // would give about 10.
        assertTrue(frames + " follow frames in 1 s", frames <= 7);    // 5 Hz
    }

    @Test
    public void flightCommandsSetTheControlFrame() throws Exception {
        open(LanGuangHyActivity.class, "HC7582HM");
        click(R.id.btn_fly);
        slide();                                                       // slide to take off
        // Sliding to take off sets bit 0x08 of control body byte 6.
        assertTrue(waitFor(() -> (bits(last(1, 13), 6) & 0x08) != 0, 500));
        tapMore(R.string.more_speed);
        tapMore(R.string.text_headless);
        click(R.id.btn_lock);
        assertTrue(waitFor(() -> (bits(last(1, 13), 6) & 0x43) == 0x43, 500));   // speed, headless, unlock
        // Lets the one-second pulses run out; after that, bits 0x40 and 0x08 must be clear in new
        // frames, while the 0x03 bits are not checked.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1100));
        ShadowUdpSend.SENT.clear();
        assertTrue(waitFor(() -> !sent(1, 13).isEmpty() && (bits(last(1, 13), 6) & 0x48) == 0, 500));
        click(R.id.btn_turn_back);
        slide();                                                       // slide to return home
        // Sliding to return home sets bit 0x20 of the same byte.
        assertTrue(waitFor(() -> (bits(last(1, 13), 6) & 0x20) != 0, 500));
        click(R.id.btn_filter);                                        // a filter, then the bar closed
        ((ViewGroup) activity.findViewById(R.id.filter_dialog)).getChildAt(1).performClick();
        click(R.id.btn_filter);
        assertEquals(FilterType.SOURCE, ParamsManager.getInstance().getFilterType());
        assertFalse(activity.findViewById(R.id.btn_filter).isSelected());
    }

    @Test
    public void waypointFollowAndOrbitMissionsAreSent() throws Exception {
        LanGuangHyActivity screen = open(LanGuangHyActivity.class, "KY7913FX");
        List<LngLat> points = Arrays.asList(new LngLat(114.1, 22.5), new LngLat(114.2, 22.6));
        screen.onPointFly(points);
        // Each of the two points is sent once as a 12-byte type-5 frame.
        assertTrue(waitFor(() -> sent(5, 12).size() == 2, 1000));
        byte[] second = sent(5, 12).get(1);
        // The second frame carries point index 1 of a count of 2.
        assertEquals(1, bits(second, 0));
        assertEquals(2, bits(second, 1));
        // Latitude 22.6 in units of 1e-7 degrees is 226000000, read as 32-bit little-endian from
        // body bytes 2 to 5; LngLat takes longitude first.
        assertEquals(226000000, bits(second, 2) | bits(second, 3) << 8 | bits(second, 4) << 16 | bits(second, 5) << 24);
        // Acknowledges point 0 and then point 1, after which point flight is armed in the control
        // frame.
        drone(0x8D, new byte[]{0});
        drone(0x8D, new byte[]{1});
        assertTrue(waitFor(() -> (bits(last(1, 13), 7) & 0x10) != 0, 1000));     // point flight armed
        // Points that have been acknowledged must not be sent again.
        assertEquals(2, sent(5, 12).size());                                      // no resend

        Location phone = new Location("gps");
        phone.setLatitude(22.5);
        phone.setLongitude(114.1);
        screen.onCurrentLocation(phone);
        screen.onPressFollow(true);
        screen.onPressAround(true);
        assertTrue(waitFor(() -> !sent(6, 8).isEmpty() && !sent(4, 2).isEmpty(), 1000));
        // The follow frame carries the phone's latitude: 22.5 * 1e7 = 225000000.
        assertEquals(225000000, bits(last(6, 8), 0) | bits(last(6, 8), 1) << 8
                | bits(last(6, 8), 2) << 16 | bits(last(6, 8), 3) << 24);
        assertEquals(5, bits(last(4, 2), 0));                                    // default orbit radius
        assertTrue(waitFor(() -> (bits(last(1, 13), 7) & 0x0C) == 0x0C, 1000));    // follow + circle flags
    }

    @Test
    public void calibrationDialogsFollowTheDrone() {
        open(LanGuangActivity.class, "HC7262HM");
        // Calibration flags are the last three plane() arguments: INS, compass XY and compass Z.
        plane(90, 8, 0, 0, 1, 0, 0);                                   // compass XY pending
        assertNotNull(popup(CalibrationDialog.class));
        plane(90, 8, 0, 0, 1, 1, 0);                                   // XY done, Z pending
        CalibrationDialog z = popup(CalibrationDialog.class);
        assertEquals(activity.getString(R.string.calibration_z_message),
                ((TextView) z.findViewById(R.id.tv_calibration_message)).getText().toString());
        plane(90, 8, 0, 0, 1, 1, 1);                                   // all done
        assertNull(popup(CalibrationDialog.class));
        assertNotNull(popup(CalibrationCompleteDialog.class));
        // The completion dialog closes by itself within 3.1 s.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3100));
        assertNull(popup(CalibrationCompleteDialog.class));
    }

    @Test
    public void lgScreenShowsReturnCancelledWhenTheDroneDropsReturn() {
        open(LanGuangActivity.class, "HC7262HM");
        plane(90, 8, 1, 1, 1, 1, 1);
        assertEquals(activity.getString(R.string.turn_back_mode), text(R.id.tv_tip));
        // Fly mode falls back to 0 while the drone is still armed, so the tip changes to return
        // cancelled.
        plane(90, 8, 0, 1, 1, 1, 1);
        assertEquals(activity.getString(R.string.text_cancel_return), text(R.id.tv_tip));
    }

    @Test
    public void morePopupListsTheEntriesOfTheModel() {
        // A plain Activity only hosts the popup; types() builds a new popup for each model, so
        // each list reflects the model set just before.
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        MyApplication.lgDroneType = "HC7582HM";
        List<MoreType> fx = types();
        assertTrue(fx.containsAll(Arrays.asList(MoreType.FAR_FLY, MoreType.SKY_FLY, MoreType.HEADLESS, MoreType.MUSIC)));
        assertFalse(fx.contains(MoreType.REV));
        assertFalse(fx.contains(MoreType.SWITCH_CAMERA));
        MyApplication.lgDroneType = "HC7262HM";
        List<MoreType> lg = types();
        assertTrue(lg.containsAll(Arrays.asList(MoreType.REV, MoreType.SWITCH_CAMERA, MoreType.VISION_OBSTACLE)));
        assertFalse(lg.contains(MoreType.FAR_FLY));
    }

    private List<MoreType> types() {
        // Shown and then dismissed, because the entry list is read only after the popup is shown
        // and the looper has been drained.
        MorePopupView view = (MorePopupView) new XPopup.Builder(activity).asCustom(new MorePopupView(activity));
        view.show();
        idle();
        List<MoreType> out = new ArrayList<>();
        for (MoreBean bean : view.getDatas()) out.add(bean.getType());
        view.dismiss();
        return out;
    }

    @Test
    public void flightRecordsShowTotals() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        // Speeds 2 and 4 give a mean of 3, altitudes 10 and 30 give 20, and mileages add up to 100
        // + 50 = 150.
        float[][] flights = {{2f, 10f, 100f}, {4f, 30f, 50f}};
        for (float[] f : flights) {
            RecordBean bean = new RecordBean();
            bean.setTime(System.currentTimeMillis());
            bean.setSpeed(f[0]);
            bean.setAltitude(f[1]);
            bean.setMileage(f[2]);
            LiteDao.save(bean);
        }
        RecordPopu popu = (RecordPopu) new XPopup.Builder(activity).asCustom(new RecordPopu(activity));
        popu.show();
        idle();
        assertEquals("Total distance: 150.0 m", ((TextView) popu.findViewById(R.id.tv_total_mileage)).getText().toString());
        assertEquals("Mean top speed: 3.0 m/s", ((TextView) popu.findViewById(R.id.tv_mean_speed)).getText().toString());
        assertEquals("Mean top altitude: 20.0 m", ((TextView) popu.findViewById(R.id.tv_mean_altitude)).getText().toString());
        assertEquals(2, ((RecyclerView) popu.findViewById(R.id.rv_record)).getAdapter().getItemCount());
    }

    @Test
    public void tfCardNeedingFormatIsFormattedOnConfirm() throws Exception {
        open(LanGuangActivity.class, "HC7262HM");
        // Event 2024 makes the screen show the format hint and the TF popup.
        MyApplication.getInstance().analysisListener.data(2024, null);
        idle();
        assertEquals(activity.getString(R.string.tf_need_format), text(R.id.tv_sd));
        TFPopu popu = popup(TFPopu.class);
        assertNotNull(popu);
        ShadowUdpSend.SENT.clear();
        popu.findViewById(R.id.btn_tf_confirm).performClick();
        idle();
        assertTrue(waitFor(() -> ShadowUdpSend.SENT.stream().anyMatch(
                f -> Arrays.equals(f, new byte[]{(byte) 0xFF, 0x35, 0x19, 0x0A, 0x11})), 1000));
        assertNull(popup(TFPopu.class));
    }

    @Test
    public void firmwareUpgradeMessagesReachTheHyScreen() {
        open(LanGuangHyActivity.class, "KY7913FX");
        // Firmware messages arrive as newline-terminated text on the UDP path, not as framed
        // packets.
        MyApplication.getInstance().onUdpReceiveData("begin update\n".getBytes());
        idle();
        ProgressDialog progress = popup(ProgressDialog.class);
        assertNotNull(progress);
        TextView message = progress.findViewById(R.id.tv_progress_message);
        assertEquals(activity.getString(R.string.start_upgrading_firmware), message.getText().toString());
        MyApplication.getInstance().onUdpReceiveData("update finished\n".getBytes());
        idle();
        assertEquals(activity.getString(R.string.firmware_upgrade_successful), message.getText().toString());
        // After the success text, the progress dialog closes itself within about 1.1 s.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1100));
        assertNull(popup(ProgressDialog.class));
    }

    // ------------------------------------------------------------------ converters

    @Test
    public void hyControlBodyPacksEveryField() {
        // Sets fields spread across every byte of the body, so a field packed into the wrong bit
        // or byte changes the hex string.
        LGControlHyBean b = new LGControlHyBean();
        b.rocker1 = 254; b.rocker2 = 1; b.rocker3 = 128; b.rocker4 = 127;
        b.leftRightTrim = 32; b.upDownTrim = 31;
        b.speed = 1; b.gpsMode = 1; b.goHome = 1; b.stop = 1;
        b.magCor = 1; b.circleFly = 1; b.PTZ_V = 2; b.ctrlPanel = 1;
        b.VisionFollow = 1; b.Distance = 0x1234; b.Box_x = 7; b.Box_y = 9;
        byte[] body = LGDataUtils.convertHyControl(b);
        assertEquals(13, body.length);
        assertEquals("fe 01 80 7f 20 1f a5 ca 04 34 12 07 09", hex(body));
    }

    @Test
    public void telemetryBodiesDecodeLittleEndianAndSigned() {
        // Values are little-endian; four 0xFF bytes read as -1 and FB FF reads as -5, so signed
        // fields are sign-extended rather than read as unsigned.
        byte[] gps = {0x00, (byte) 0xE1, (byte) 0xF5, (byte) 0x05, (byte) 0xFF, (byte) 0xFF, (byte) 0xFF, (byte) 0xFF,
                (byte) 0xE8, 0x03, (byte) 0xE2, 0x04, (byte) 0xFB, (byte) 0xFF, 0x10, 0x00};
        LGPlaneGpsBean g = LGDataUtils.convertGetPlaneGpsInfo(gps);
        assertEquals(100000000, g.AirplaneLat);
        assertEquals(-1, g.AirplaneLon);
        assertEquals(1000, g.Distance);
        assertEquals(1250, g.Altitude);
        assertEquals(-5, g.Velocity);
        assertEquals(16, g.Speed);
        byte[] test = new byte[41];
        test[0] = (byte) 0x9C; test[1] = (byte) 0xFF;                    // gyro_x -100
        test[40] = 0b10101;                                             // INS, mag, flow ok
        LGTestBean t = LGDataUtils.convertGetTestInfo(test);
        assertEquals(-100, t.gyro_x);
        assertEquals(Arrays.asList(1, 0, 1, 0, 1), Arrays.asList(t.InsInitOk, t.BaroInitOk, t.MagInitOk, t.GpsInitOk, t.FlowInitOk));
        assertEquals(0, LGDataUtils.convertGetPlaneHyInfo(new byte[]{50}).GpsNum);   // short body reads 0
    }

    private static String hex(byte[] bytes) {
        StringBuilder sb = new StringBuilder();
        // Masking with 0xff stops negative bytes from printing as ffffffxx; output is lowercase,
        // two digits per byte, separated by spaces.
        for (byte b : bytes) sb.append(sb.length() == 0 ? "" : " ").append(String.format("%02x", b & 0xff));
        return sb.toString();
    }
}
