/*
 * Drives the settings popup under Robolectric. Each test sets the static protocol and drone
 * fields, then opens the popup with open(). It switches pages by tapping icons in the popup's
 * RecyclerView and works the page's widgets. It then checks three outputs: UDP frames captured in
 * ShadowUdpSend.SENT, integer events collected from RxBus into codes, and values stored in ACache,
 * SpUtil or SharePreferenceHelp. A save starts a sender that keeps writing frames until
 * setNotifyStatus(4, …) or until its sending ends, so waitFrame() polls with real sleeps plus
 * main-looper idles, and tests that save more than once call ack() in between.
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
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.SeekBar;
import android.widget.Switch;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.lxj.xpopup.XPopup;
import com.lxj.xpopup.impl.LoadingPopupView;
import com.valdelix.baselibrary.base.BaseApplication;
import com.valdelix.baselibrary.model.PlayInfo;
import com.valdelix.gpspro.R;
import com.valdelix.gpspro.app.MyApplication;
import com.valdelix.gpspro.bean.SettingBean;
import com.valdelix.gpspro.cache.ACache;
import com.valdelix.gpspro.model.ProtocolEnum;
import com.valdelix.gpspro.rx.RxBus;
import com.valdelix.gpspro.setting.SettingPopupView;
import com.valdelix.gpspro.setting.layout.CalibrationLayout;
import com.valdelix.gpspro.setting.layout.CameraLayout;
import com.valdelix.gpspro.setting.layout.HandLayout;
import com.valdelix.gpspro.setting.layout.SwitchLayout;
import com.valdelix.gpspro.utils.SharePreferenceHelp;
import com.valdelix.gpspro.utils.SpUtil;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import io.reactivex.disposables.Disposable;

/**
 * The settings popup and its pages, opened the way the control screens open them
 * (XPopup.asCustom(new SettingPopupView(activity)).show()). Commands the pages send to the drone
 * are taken at BaseApplication.writeUDPCmd (shadowed here), which every sender goes through.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w640dp-h360dp-land-mdpi", shadows = ShadowUdpSend.class,
        instrumentedPackages = "com.valdelix.baselibrary.base")
public class SettingsTest {

    private Activity activity;
    /**
     * Integer events posted on RxBus during the test, in arrival order; tests compare it as a
     * whole list or by index, so any extra event earlier in a test shifts the positions they
     * check.
     */
    private final List<Integer> codes = new ArrayList<>();
    private Disposable bus;

    @Before
    public void setUp() {
        // SENT is static and shared by every test, so frames left by an earlier test are dropped
        // before this one can match on them.
        ShadowUdpSend.SENT.clear();
        // setup() takes the plain Activity through create, start and resume, so the popup has a
        // live window to attach to.
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        bus = RxBus.getInstance().toObservable(Integer.class).subscribe(codes::add);
    }

    @After
    public void tearDown() {
        // Disposing stops this instance's subscriber from collecting events posted after the test
        // ends.
        bus.dispose();
        // These statics outlive the test and are read by open(), the slider limits and the page
        // list, so each goes back to the value the other tests assume: no protocol, no LanGuang
        // type, VISON type -1, test mode off, no firmware and no guide lines.
        MyApplication.protocol = ProtocolEnum.NONE;
        MyApplication.lgDroneType = "";
        MyApplication.vsDroneType = -1;
        MyApplication.isTest = false;
        PlayInfo.firmwareVer = null;
        CameraLayout.isCross = false;
        CameraLayout.isWell = false;
        CameraLayout.isPlusSign = false;
    }

    /**
     * Runs the tasks queued on the main looper now, so posted main-thread work completes without
     * real waiting.
     */
    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * The protocol must be set before the popup is built, because the page list depends on it:
     * LAN_GUANG gives five icons, while VISON_Normal with a firmware version gives two.
     */
    private SettingPopupView open(ProtocolEnum protocol) {
        MyApplication.protocol = protocol;
        SettingPopupView popup = (SettingPopupView) new XPopup.Builder(activity)
                .asCustom(new SettingPopupView(activity));
        popup.show();
        idle();
        return popup;
    }

    /**
     * RecyclerView creates child views only for rows that fit, so when there are fewer children
     * than items the list is laid out into a 300×3000 box tall enough for every icon; after that,
     * child index equals adapter position, which tapIcon relies on.
     */
    private static RecyclerView icons(SettingPopupView popup) {
        RecyclerView rv = popup.findViewById(R.id.rv_setting_function);
        if (rv.getChildCount() < rv.getAdapter().getItemCount()) {
            rv.measure(View.MeasureSpec.makeMeasureSpec(300, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(3000, View.MeasureSpec.EXACTLY));
            rv.layout(0, 0, 300, 3000);
        }
        return rv;
    }

    private static void tapIcon(SettingPopupView popup, int position) {
        // The click goes to the row's iv_setting image, not to the row view itself.
        icons(popup).getChildAt(position).findViewById(R.id.iv_setting).performClick();
        idle();
    }

    private static <T extends View> T page(SettingPopupView popup, int id) {
        // Searching only inside the content frame means a view from a page that is no longer shown
        // comes back null, which is how a page switch is checked.
        FrameLayout frame = popup.findViewById(R.id.fl_setting_content);
        return frame.findViewById(id);
    }

    private LoadingPopupView loading() {
        // Only the decor view's direct children are searched; the first LoadingPopupView found is
        // returned, and null means none is attached.
        ViewGroup decor = (ViewGroup) activity.getWindow().getDecorView();
        for (int i = 0; i < decor.getChildCount(); i++) {
            if (decor.getChildAt(i) instanceof LoadingPopupView) return (LoadingPopupView) decor.getChildAt(i);
        }
        return null;
    }

    /**
     * Up to 150 rounds of a 20 ms sleep (about 3 s) give the sender time to add frames, and each
     * idle runs posted main-thread work. The first frame in SENT whose first two bytes equal b0
     * and b1 is returned, so a stale matching frame would be picked before a newer one.
     */
    private static byte[] waitFrame(int b0, int b1) throws InterruptedException {
        for (int i = 0; i < 150; i++) {
            for (byte[] f : ShadowUdpSend.SENT) {
                if (f.length > 2 && f[0] == (byte) b0 && f[1] == (byte) b1) return f;
            }
            Thread.sleep(20);
            idle();
        }
        fail("no frame " + Integer.toHexString(b0) + " " + Integer.toHexString(b1));
        return null;
    }

    /** Stops the page's sender (status 4 = drone ack) and forgets what was sent. */
    private static void ack(SettingPopupView popup) throws InterruptedException {
        popup.setNotifyStatus(4, null);
        // The pause lets the sender stop before SENT is cleared, so no late frame is left for the
        // next waitFrame.
        Thread.sleep(100);
        ShadowUdpSend.SENT.clear();
    }

    /**
     * Reads two bytes with the low byte first: {0x1E, 0x00} gives 30.
     */
    private static int le16(byte[] f, int i) {
        return (f[i] & 0xff) | (f[i + 1] & 0xff) << 8;
    }

    /**
     * Reads two bytes with the high byte first: {0x05, 0xDC} gives 1500.
     */
    private static int be16(byte[] f, int i) {
        return (f[i] & 0xff) << 8 | (f[i + 1] & 0xff);
    }

    /** ButterKnife lets the next click through only after the main looper ran. */
    private static void click(View view) {
        view.performClick();
        idle();
    }

    /**
     * The distance and height sliders show progress + 20, so a wanted value of 100 is set as
     * progress 80; the cache assertions that read back exactly the passed value depend on this
     * offset.
     */
    private static void setValue(SeekBar bar, int value) {
        bar.setProgress(value - 20);
    }

    /**
     * LAN_GUANG opens on the distance page; tapping icon 1 swaps it for the orbit page, and the
     * back button hides the popup.
     */
    @Test
    public void popupListsPagesByProtocolShowsFirstSwitchesOnTapAndBackCloses() {
        SettingPopupView popup = open(ProtocolEnum.LAN_GUANG);
        assertEquals(5, icons(popup).getAdapter().getItemCount());
        assertNotNull(page(popup, R.id.sb_distance));
        tapIcon(popup, 1);
        assertNotNull(page(popup, R.id.sb_around));
        assertNull(page(popup, R.id.sb_distance));
        popup.findViewById(R.id.setting_back).performClick();
        assertFalse(popup.isShow());

        // camera firmware known, no GPS protocol: stick hand and camera only
        PlayInfo.firmwareVer = "V1.0.0";
        SettingPopupView normal = open(ProtocolEnum.VISON_Normal);
        assertEquals(2, icons(normal).getAdapter().getItemCount());
        assertNotNull(page(normal, R.id.switch_hand));
        tapIcon(normal, 1);
        assertNotNull(page(normal, R.id.camera_clear));
    }

    /**
     * HC7282HM starts in beginner mode with the distance slider locked and shown as 30. With
     * beginner off and 10000 chosen, the frame carries 30 in bytes 3–4 and 697 (150 + 9850 / 18 =
     * 150 + 547) in bytes 5–6, while the cache keeps the unconverted 10000.
     */
    @Test
    public void lanGuangLimitsBeginnerLocksSaveConvertsSendsCachesAndAckClosesLoading() throws Exception {
        MyApplication.lgDroneType = "HC7282HM";
        SettingPopupView popup = open(ProtocolEnum.LAN_GUANG);
        Switch beginner = page(popup, R.id.switch_beginner);
        SeekBar distance = page(popup, R.id.sb_distance);
        assertTrue(beginner.isChecked());
        assertFalse(distance.isEnabled());
        assertEquals("30", ((TextView) page(popup, R.id.tv_distance_value)).getText().toString());

        beginner.setChecked(false);
        assertTrue(distance.isEnabled());
        setValue(distance, 10000);
        click(page(popup, R.id.btn_save));
        // The loading popup is already showing right after the save click, before any frame is
        // awaited.
        assertTrue(loading().isShow());
        byte[] f = waitFrame(0x68, 0x03);
        assertEquals(30, le16(f, 3));
        assertEquals(150 + 9850 / 18, le16(f, 5));
        SettingBean cached = (SettingBean) ACache.get(activity).getAsObject("setting_lg_data", null);
        assertEquals(10000, cached.getDistance());
        assertFalse(cached.isBeginner());

        LoadingPopupView shown = loading();
        // Status 4 hides the loading popup within the call itself, with no idle in between.
        popup.setNotifyStatus(4, null);
        assertFalse(shown.isShow());
    }

    /**
     * VISON frames are big-endian: byte 3 is 0x03, bytes 4–5 hold the height, bytes 6–7 the
     * distance, and byte 8 is the XOR of bytes 2 to 7.
     */
    @Test
    public void visonLimitsSaveSendsUntilAckAndCaches() throws Exception {
        MyApplication.vsDroneType = 11;
        SettingPopupView popup = open(ProtocolEnum.VISON);
        Switch beginner = page(popup, R.id.switch_beginner);
        assertTrue(beginner.isChecked());
        assertFalse(((SeekBar) page(popup, R.id.sb_height)).isEnabled());
        beginner.setChecked(false);
        setValue(page(popup, R.id.sb_distance), 1500);
        setValue(page(popup, R.id.sb_height), 100);
        click(page(popup, R.id.btn_save));

        byte[] f = waitFrame(0xFF, 0xFD);
        assertEquals(0x03, f[3]);
        assertEquals(100, be16(f, 4));
        assertEquals(1500, be16(f, 6));
        assertEquals((byte) (f[2] ^ f[3] ^ f[4] ^ f[5] ^ f[6] ^ f[7]), f[8]);
        assertEquals(1500, ((SettingBean) ACache.get(activity).getAsObject("setting_vs_data", null)).getDistance());

        LoadingPopupView shown = loading();
        ack(popup);
        assertFalse(shown.isShow());
        // Half a second with no new frame in SENT shows that the sender stopped after the ack.
        Thread.sleep(500);
        assertTrue("still sending after the ack", ShadowUdpSend.SENT.isEmpty());
        click(page(popup, R.id.btn_save));                             // no ack: closes when the sending ends
        LoadingPopupView unanswered = loading();
        // Up to 200 rounds of 20 ms (about 4 s) for the unanswered sender to finish and close its
        // loading popup on its own.
        for (int i = 0; i < 200 && unanswered.isShow(); i++) { Thread.sleep(20); idle(); }
        assertFalse(unanswered.isShow());
    }

    @Test
    public void orbitRadiusIsSavedForTheControlScreen() {
        SettingPopupView popup = open(ProtocolEnum.LAN_GUANG);
        tapIcon(popup, 1);
        // untouched slider: the shown (default) radius is saved
        click(page(popup, R.id.btn_save));
        // The untouched orbit slider saves its shown default value of 5.
        assertEquals(5, SpUtil.getSpUtil().getSPValue("around_radius", -1));
        ((SeekBar) page(popup, R.id.sb_around)).setProgress(15);
        // Progress 15 is shown as 20, so setValue's offset of 20 does not fit this slider.
        assertEquals("20", ((TextView) page(popup, R.id.tv_around_value)).getText().toString());
        click(page(popup, R.id.btn_save));
        idle();
        assertEquals(20, SpUtil.getSpUtil().getSPValue("around_radius", -1));
        // A successful save also shows the save_success toast.
        assertEquals(activity.getString(R.string.save_success), ShadowToast.getTextOfLatestToast());
    }

    /**
     * Each calibration button closes the popup and posts its own code. The popup is shown again
     * between the two clicks so the second button is pressed on a visible popup.
     */
    @Test
    public void calibrationClosesThePopupAndPostsLevelOrCompass() {
        SettingPopupView popup = open(ProtocolEnum.LAN_GUANG);
        tapIcon(popup, 2);
        click(page(popup, R.id.btn_level_calibration));
        assertFalse(popup.isShow());
        popup.show();
        click(page(popup, R.id.btn_guide_calibration));
        assertEquals(List.of(CalibrationLayout.LEVEL_CALIBRATION, CalibrationLayout.GUIDE_CALIBRATION), codes);
    }

    @Test
    public void cameraQualityPostsAndStoresTheSameFunctionAndGuideLinesToggle() {
        SettingPopupView popup = open(ProtocolEnum.LAN_GUANG);
        tapIcon(popup, 3);
        SharePreferenceHelp prefs = SharePreferenceHelp.getInstance(activity);
        click(page(popup, R.id.camera_clear));
        assertEquals(CameraLayout.DATA_CLEAR, (int) codes.get(0));
        // DATA_CLEAR is stored as function 1 under the key clear.
        assertEquals(1, prefs.getIntValue("clear"));
        // the screens map DATA_FLUENCY -> function 2 and DATA_AUTO -> function 3; the stored value (read by
        // the normal screen) must be the same function
        for (int id : new int[]{R.id.camera_fluency, R.id.camera_auto}) {
            click(page(popup, id));
            // Reading the code the click actually posted keeps the check valid whichever quality
            // code each button sends.
            int code = codes.get(codes.size() - 1);
            assertEquals(code == CameraLayout.DATA_FLUENCY ? 2 : 3, prefs.getIntValue("clear"));
        }

        View line1 = page(popup, R.id.line1);
        // line1 sets isCross and switches its background to the pressed drawable; a second click
        // clears isCross, while line2 and line3 keep their own flags set.
        click(line1);
        assertTrue(CameraLayout.isCross);
        assertEquals(R.drawable.ic_line1_press, shadowOf(line1.getBackground()).getCreatedFromResId());
        click(page(popup, R.id.line2));
        click(page(popup, R.id.line3));
        click(line1);
        assertFalse(CameraLayout.isCross);
        assertTrue(CameraLayout.isWell && CameraLayout.isPlusSign);
        // Indices 0–2 hold the three quality codes, so the four guide-line clicks land at 3–6.
        assertEquals(List.of(CameraLayout.AUXILIARY_LINE_ONE, CameraLayout.AUXILIARY_LINE_TWO, CameraLayout.AUXILIARY_LINE_THREE,
                CameraLayout.AUXILIARY_LINE_ONE), codes.subList(3, 7));
    }

    @Test
    public void screenSwitchClosesThePopupAndAsksForTheOtherOrientation() {
        SettingPopupView popup = open(ProtocolEnum.LAN_GUANG);
        tapIcon(popup, 4);
        click(page(popup, R.id.btn_screen_switch));
        assertFalse(popup.isShow());
        // The test runs in a landscape configuration, so the switch asks for portrait.
        assertEquals(List.of(SwitchLayout.SWITCH_PORTRAIT), codes); // landscape now -> portrait
    }

    @Test
    public void stickHandIsStoredAndAnnounced() {
        PlayInfo.firmwareVer = "V1.0.0";
        SettingPopupView popup = open(ProtocolEnum.NONE);
        Switch hand = page(popup, R.id.switch_hand);
        assertFalse(hand.isChecked());
        hand.performClick();
        assertTrue(SharePreferenceHelp.getInstance(activity).getBooleanValue("hand", false));
        assertEquals(List.of(HandLayout.HAND_CHANGED), codes);
    }

    /**
     * Each row picks a drone type and a test flag, sets distance and height, and checks bytes 5–6
     * for the converted distance and 3–4 for the height. For KY7763FX, 200 becomes 60 + 140 × 40 /
     * 190 = 60 + 29 = 89 in integer arithmetic.
     */
    @Test
    public void lanGuangConversionPerDroneType() throws Exception {
        // type, isTest, distance, height -> sent distance, sent height
        Object[][] cases = {
                {"HC7282HM", true, 10000, 500, 697, 200},
                {"HC7582HM", true, 10000, 800, 2996, 499},
                {"HC7583HM", false, 10000, 100, 2000, 100},
                {"HC7584HM", false, 10000, 120, 1000, 120},
                {"HC7586HM", true, 5000, 800, 1061, 499},
                {"HC6771HM", false, 5000, 100, 260, 100},
                {"TQ01RQFX", false, 4999, 100, 2499, 100},
                {"HC7769FX", false, 5000, 100, 4095, 100},
                {"KY7323FX", true, 5000, 500, 201, 125},
                {"KY7583FX", false, 80, 100, 64, 100},
                {"KY9073FX", false, 90, 100, 66, 100},
                {"KY7763FX", false, 200, 100, 89, 100},   // 60..250 -> 60..100
                {"XX0000XX", false, 150, 100, 150, 100},
        };
        for (Object[] c : cases) {
            MyApplication.lgDroneType = (String) c[0];
            MyApplication.isTest = (Boolean) c[1];
            // A fresh popup per row makes the page read this row's type and test flag.
            SettingPopupView popup = open(ProtocolEnum.LAN_GUANG);
            ((Switch) page(popup, R.id.switch_beginner)).setChecked(false);
            setValue(page(popup, R.id.sb_distance), (Integer) c[2]);
            setValue(page(popup, R.id.sb_height), (Integer) c[3]);
            click(page(popup, R.id.btn_save));
            byte[] f = waitFrame(0x68, 0x03);
            String what = Arrays.toString(c);
            assertEquals(what, (int) (Integer) c[4], le16(f, 5));
            assertEquals(what, (int) (Integer) c[5], le16(f, 3));
            // the cache keeps the picked values; only the 4095 clamp is written back
            assertEquals(what, "HC7769FX".equals(c[0]) ? 4095 : (int) (Integer) c[2],
                    ((SettingBean) ACache.get(activity).getAsObject("setting_lg_data", null)).getDistance());
            // Each row is acked and dismissed before the next one, because waitFrame takes the
            // first matching frame in SENT and would otherwise read this row's frame for the next.
            ack(popup);
            popup.dismiss();
        }
    }

    /**
     * A bean stored through the application context is read back by a popup opened on the
     * activity. An unknown key yields the given default, null.
     */
    @Test
    public void cachedLimitsSurviveAndArePutBackOnThePage() {
        SettingBean bean = new SettingBean();
        bean.setBeginner(false);
        bean.setDistance(500);
        bean.setHeight(60);
        ACache.get(RuntimeEnvironment.getApplication()).put("setting_lg_data", bean);
        assertNull(ACache.get(activity).getAsObject("nothing_here", null));

        SettingPopupView popup = open(ProtocolEnum.LAN_GUANG);
        // The page restores beginner off and the cached 500 and 60 instead of its defaults.
        assertFalse(((Switch) page(popup, R.id.switch_beginner)).isChecked());
        assertEquals("500", ((TextView) page(popup, R.id.tv_distance_value)).getText().toString());
        assertEquals("60", ((TextView) page(popup, R.id.tv_height_value)).getText().toString());
    }
}
