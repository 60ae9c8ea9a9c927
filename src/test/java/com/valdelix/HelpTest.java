/*
 * Robolectric tests for the help flow. A button on the welcome screen opens the help screen, and
 * that screen's picture is chosen from static protocol and drone-type fields. A text link on the
 * help screen opens a list of common problems, and nine taps on the picture open a log viewer that
 * lists, shows and deletes log files. Tests write the statics on MyApplication, PlayInfo and
 * ConfigureInfo directly before building an activity, so tearDown puts them back. Work that a
 * click posts only runs when idle() drains the main looper, which is why each click is followed by
 * it before anything is checked.
 */
package com.valdelix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.valdelix.baselibrary.activity.LogListActivity;
import com.valdelix.baselibrary.log.LogManager;
import com.valdelix.baselibrary.model.ConfigureInfo;
import com.valdelix.baselibrary.model.PlayInfo;
import com.valdelix.gpspro.R;
import com.valdelix.gpspro.activity.AppProblemsActivity;
import com.valdelix.gpspro.activity.HelpActivity;
import com.valdelix.gpspro.activity.WelcomeActivity;
import com.valdelix.gpspro.app.MyApplication;
import com.valdelix.gpspro.model.ProtocolEnum;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Arrays;

/** Help, common problems and the hidden log viewer. */
@RunWith(RobolectricTestRunner.class)
public class HelpTest {

    /**
     * Tests change these statics, and statics outlive a test in the same JVM; restoring them keeps
     * the picture table and the delete-all flag from carrying into the next test.
     */
    @After
    public void tearDown() {
        MyApplication.protocol = ProtocolEnum.NONE;
        MyApplication.vsDroneType = -1;
        MyApplication.lgDroneType = "";
        MyApplication.lhDroneNormalType = -1;
        PlayInfo.firmwareVer = null;
        ConfigureInfo.LOG_SHOW_DELETE_ALL = true;
    }

    @Test
    public void helpPictureFollowsProtocolAndDroneTypeAndBackCloses() {
        WelcomeActivity welcome = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
        welcome.findViewById(R.id.help_btn).performClick();
        idle();
        // The click only records the start; this recorded Intent is reused below so each
        // HelpActivity is built as if launched from the welcome screen.
        Intent help = shadowOf(welcome).getNextStartedActivity();
        assertEquals(HelpActivity.class.getName(), help.getComponent().getClassName());

        // protocol, vsDroneType, lgDroneType, firmwareVer, lhDroneNormalType -> picture
        Object[][] cases = {
                {ProtocolEnum.VISON, 11, "HC7582HM", "V1", -1, R.drawable.img_help_gps_ob},
                {ProtocolEnum.LAN_GUANG, -1, "HC7582HM-2", "V1", -1, R.drawable.img_help_gps_more},
                {ProtocolEnum.LAN_GUANG, -1, "HC7769FX", "V1", -1, R.drawable.img_help_gps},
                {ProtocolEnum.NONE, 11, "", "", -1, R.drawable.img_help_gps_ob},
                {ProtocolEnum.NONE, -1, "", null, 0x15, R.drawable.img_help_gps},
                {ProtocolEnum.VISON_Normal, -1, "", "1.1.9_1", 0x15, R.drawable.img_help},
                {ProtocolEnum.VISON_Normal, -1, "", "1.1.9_1", 0x16, R.drawable.img_help_hc},
        };
        HelpActivity screen = null;
        // Each row sets all five statics before a fresh HelpActivity is built, so the picture
        // depends only on that row, and the row itself is the failure message. For example, the
        // last two rows differ only in lhDroneNormalType, 0x15 against 0x16, and expect img_help
        // against img_help_hc.
        for (Object[] c : cases) {
            MyApplication.protocol = (ProtocolEnum) c[0];
            MyApplication.vsDroneType = (Integer) c[1];
            MyApplication.lgDroneType = (String) c[2];
            PlayInfo.firmwareVer = (String) c[3];
            MyApplication.lhDroneNormalType = (Integer) c[4];
            screen = Robolectric.buildActivity(HelpActivity.class, help).setup().get();
            ImageView img = screen.findViewById(R.id.help_img);
            // The shadow reports which drawable resource the image was created from, so the check
            // is by resource id.
            assertEquals(Arrays.toString(c), (int) (Integer) c[5], shadowOf(img.getDrawable()).getCreatedFromResId());
        }
        // screen is the activity from the last row; the table is not empty, so it is not null
        // here.
        screen.findViewById(R.id.iv_back).performClick();
        idle();
        assertTrue(screen.isFinishing());
    }

    @Test
    public void problemsOpensTheList() {
        HelpActivity help = Robolectric.buildActivity(HelpActivity.class).setup().get();
        help.findViewById(R.id.problems_tv).performClick();
        idle();
        Intent next = shadowOf(help).getNextStartedActivity();
        assertEquals(AppProblemsActivity.class.getName(), next.getComponent().getClassName());

        // Built from the recorded Intent, as the system would launch it.
        AppProblemsActivity problems = Robolectric.buildActivity(AppProblemsActivity.class, next).setup().get();
        ListView list = problems.findViewById(R.id.lv_problems);
        String[] questions = problems.getResources().getStringArray(R.array.app_problems_questions);
        String[] answers = problems.getResources().getStringArray(R.array.app_problems_answers);
        // One row per question is expected, and row 0 shows questions[0] with answers[0], so the
        // test expects the two string arrays to pair up by index.
        assertEquals(questions.length, list.getAdapter().getCount());
        View first = list.getAdapter().getView(0, null, list);
        assertEquals(questions[0], ((TextView) first.findViewById(R.id.tv_question)).getText().toString());
        assertEquals(answers[0], ((TextView) first.findViewById(R.id.tv_answer)).getText().toString());
    }

    @Test
    public void nineQuickTapsOpenLogsNewestFirstReadOneAndDeleteAll() throws IOException {
        // Writing a marker gives the log file in current use text that the viewer can later be
        // checked for.
        LogManager.getInstance().addLog("help-test-marker");
        File folder = LogManager.getLogFolder();
        assertNotNull(folder);
        folder.mkdirs();
        // A second, older file gives the list at least two entries; its early modification time is
        // meant to put it last in the newest-first order checked below.
        File old = new File(folder, "2020-01-01.txt");
        try (FileOutputStream out = new FileOutputStream(old)) {
            out.write("old day".getBytes());
        }
        old.setLastModified(1577872800000L);

        HelpActivity help = Robolectric.buildActivity(HelpActivity.class).setup().get();
        View picture = help.findViewById(R.id.help_img);
        // Nine clicks, each followed by idle(), open the log list; idle() does not move the looper
        // clock, so no time passes between taps.
        for (int i = 0; i < 9; i++) {
            picture.performClick();
            idle();
        }
        Intent next = shadowOf(help).getNextStartedActivity();
        assertEquals(LogListActivity.class.getName(), next.getComponent().getClassName());

        LogListActivity logs = Robolectric.buildActivity(LogListActivity.class, next).setup().get();
        ListView list = logs.findViewById(R.id.lv_log);
        int count = list.getAdapter().getCount();
        // The list is expected to show every file in the folder, the app's current file and the
        // older one included.
        assertEquals(folder.listFiles().length, count);
        assertTrue(count >= 2);
        assertEquals(old, list.getAdapter().getItem(count - 1));

        // the newest is the file the app is writing now
        list.performItemClick(null, 0, 0);
        // Tapping position 0 is expected to show that file's text, including the marker written at
        // the start.
        TextView content = logs.findViewById(R.id.tv_log_content);
        assertTrue(content.getText().toString().contains("help-test-marker"));

        // Back while a file is shown returns to the list instead of closing the screen, so the
        // list is visible again for delete all.
        logs.onBackPressed();
        assertEquals(View.VISIBLE, list.getVisibility());
        logs.findViewById(R.id.tv_log_delete_all).performClick();
        idle();
        // Delete all is expected to remove the files on disk as well as the list rows, and then
        // show the empty-state view.
        assertEquals(0, folder.listFiles().length);
        assertEquals(0, list.getAdapter().getCount());
        assertEquals(View.VISIBLE, logs.findViewById(R.id.tv_log_empty).getVisibility());
    }

    @Test
    public void deleteAllHiddenWhenConfigSaysSo() {
        // tearDown sets the flag back to true, so only this test sees the button hidden.
        ConfigureInfo.LOG_SHOW_DELETE_ALL = false;
        LogListActivity logs = Robolectric.buildActivity(LogListActivity.class).setup().get();
        assertEquals(View.GONE, logs.findViewById(R.id.tv_log_delete_all).getVisibility());
    }

    /**
     * Runs every task already queued on the main looper without moving its clock, so posted click
     * handlers and activity starts take effect before the asserts.
     */
    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }
}
