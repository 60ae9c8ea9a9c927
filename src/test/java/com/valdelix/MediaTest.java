/*
 * Runs the media gallery screen under Robolectric against real files written into the app's save
 * directory, so each test sees only the photos and videos it made itself. setUp grants
 * permissions, empties that directory and fixes a base time, and file() stamps each file with a
 * minute offset from it, which sets the date order. start() builds the gallery, registers its
 * controller for tearDown and settles layout so the pager pages and RecyclerView cells exist
 * before they are queried. The remaining helpers find a page fragment, read or click cells by
 * content description, and read the header image's Glide request as text.
 */
package com.valdelix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.bumptech.glide.request.Request;
import com.bumptech.glide.request.target.DrawableImageViewTarget;
import com.photoalbum.activity.RemoteMediaActivity;
import com.photoalbum.fragment.PhotoFragment;
import com.photoalbum.fragment.VideoFragment;
import com.valdelix.baselibrary.activity.VideoPlayFilterActivity;
import com.valdelix.gpspro.R;
import com.valdelix.gpspro.activity.MyMediaActivity;
import com.valdelix.gpspro.activity.WelcomeActivity;
import com.valdelix.gpspro.app.MyApplication;
import com.valdelix.gpspro.fragment.MediaFragment;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/** The media gallery, with files made under the save path. */
@RunWith(RobolectricTestRunner.class)
public class MediaTest {

    /**
     * Every activity a test builds is added here, so tearDown can take each one through pause,
     * stop and destroy whichever test opened it.
     */
    private final List<ActivityController<?>> controllers = new ArrayList<>();
    /**
     * The app's save directory, emptied before each test so item counts cover only the files that
     * test wrote.
     */
    private File dir;
    /**
     * Fixed local time that file() adds minute offsets to, so a file at minute 3 is always newer
     * than one at minute 1.
     */
    private long baseTime;
    /**
     * Set only by the drone-card test and closed in tearDown.
     */
    private LinkTest.Drone drone;

    @Before
    public void setUp() {
        // Granted up front so the gallery loads without prompting; videoReadPermissionIsAskedFor
        // denies one of these again.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.READ_MEDIA_IMAGES, Manifest.permission.READ_MEDIA_VIDEO,
                Manifest.permission.READ_MEDIA_AUDIO, Manifest.permission.RECORD_AUDIO,
                Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // Must run before SAVE_PATH is read, because dir is built from it.
        MyApplication.getInstance().initMainSaveFilePath();
        dir = new File(MyApplication.SAVE_PATH);
        dir.mkdirs();
        // listFiles returns null when the path cannot be listed, so the loop is skipped then; only
        // direct children are deleted.
        File[] old = dir.listFiles();
        if (old != null) for (File f : old) f.delete();
        Calendar c = Calendar.getInstance();
        // Only differences between file times matter here, so the leftover milliseconds of the
        // current time do no harm.
        c.set(2024, Calendar.MAY, 1, 12, 0, 0);
        baseTime = c.getTimeInMillis();
    }

    @After
    public void tearDown() throws Exception {
        // The Wi-Fi pointing and the drone from the drone-card test are undone before the screens
        // are torn down.
        StandInWifi.leave();
        if (drone != null) drone.close();
        for (ActivityController<?> c : controllers) {
            // Each controller gets its own try, so one screen that already finished does not stop
            // the rest from being destroyed.
            try {
                c.pause().stop().destroy();
            } catch (RuntimeException ignored) {
                // already finished/destroyed by the screen itself
            }
        }
    }

    @Test
    public void openFromStartScreenListsNewestFirstWithBlurredHeader() throws IOException {
        // Minutes 1, 3 and 2 make the creation order differ from date order: DJ_new is newest and
        // DJ_old oldest, while the clip at minute 1 belongs on the video page only.
        File older = file("DJ_old.jpg", 1);
        File newest = file("DJ_new.png", 3);
        file("DJ_mid.jpg", 2);
        File clip = file("VD_clip.mp4", 1);

        // setup() takes the start screen through create, start and resume so its button can be
        // clicked.
        ActivityController<WelcomeActivity> welcome = Robolectric.buildActivity(WelcomeActivity.class).setup();
        controllers.add(welcome);
        idle();
        welcome.get().findViewById(R.id.photo_btn).performClick();
        // Under Robolectric the click only records the intent, so the gallery is then started by
        // hand from it.
        Intent next = shadowOf(welcome.get()).getNextStartedActivity();
        assertEquals(MyMediaActivity.class.getName(), next.getComponent().getClassName());

        MyMediaActivity media = start(next);
        PhotoFragment photos = page(media, PhotoFragment.class);
        assertEquals(newest, photos.getFirstFilePath());
        // one day header + three photos; the video is not on the photo page
        assertEquals(4, recycler(photos).getAdapter().getItemCount());
        // The last described cell being the oldest photo confirms newest-first order.
        assertEquals(older.getName(), cellNames(photos).get(cellNames(photos).size() - 1));
        // The header shows the newest photo, so its Glide request text contains that file's path.
        assertTrue(headRequest(media).contains(newest.getPath()));

        ((ViewPager) media.findViewById(R.id.view_pager)).setCurrentItem(1);
        // After the page change, settle creates and lays out the video page before it is read.
        settle(media);
        assertEquals(clip, page(media, VideoFragment.class).getFirstFilePath());
        assertTrue(headRequest(media).contains(clip.getPath()));
    }

    @Test
    public void emptyFolderShowsPlaceholderHeader() {
        MyMediaActivity media = start(intent());
        assertNull(page(media, PhotoFragment.class).getFirstFilePath());
        // With no files the header loads the placeholder drawable, so the request text names its
        // resource id as the model.
        assertTrue(headRequest(media).contains("model=" + R.drawable.ic_gallery_top));
    }

    @Test
    public void videoReadPermissionIsAskedFor() {
        // Denied after setUp granted it, so the gallery should ask for it again.
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.READ_MEDIA_VIDEO);
        MyMediaActivity media = start(intent());
        Fragment gallery = media.getSupportFragmentManager().findFragmentById(R.id.layout_fragment);
        // Turning the hint off and on replays the page becoming visible, after which the denied
        // video permission is expected among the requested ones.
        gallery.setUserVisibleHint(false);              // shown again
        gallery.setUserVisibleHint(true);
        var asked = shadowOf(media).getLastRequestedPermission();
        assertTrue(asked != null && Arrays.asList(asked.requestedPermissions).contains(Manifest.permission.READ_MEDIA_VIDEO));
    }

    @Test
    public void editSelectShareSelectAllDeleteAndLeave() throws IOException {
        // Three photos at minutes 1 to 3; b is never selected by hand.
        File a = file("a.jpg", 1);
        File b = file("b.jpg", 2);
        File c = file("c.jpg", 3);
        MyMediaActivity media = start(intent());
        PhotoFragment photos = page(media, PhotoFragment.class);

        media.findViewById(R.id.btn_edit).performClick();
        settle(media);
        // The edit button shows this dialog bar; the same instance is checked again at the end.
        Dialog bar = ShadowDialog.getLatestDialog();
        assertTrue(bar.isShowing());

        // Only a and c are selected, so the share below must carry exactly two streams inside a
        // chooser.
        clickCell(media, photos, a);
        clickCell(media, photos, c);
        bar.findViewById(R.id.tv_media_share).performClick();
        Intent chooser = shadowOf(media).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND_MULTIPLE, send.getAction());
        assertEquals(2, send.getParcelableArrayListExtra(Intent.EXTRA_STREAM).size());

        // Select all picks b too, so delete removes all three files and the photo page has no
        // first file left.
        bar.findViewById(R.id.tv_media_all).performClick();
        bar.findViewById(R.id.tv_media_delete).performClick();
        settle(media);
        assertFalse(a.exists() || b.exists() || c.exists());
        assertNull(photos.getFirstFilePath());

        // A second click on edit hides the bar again.
        media.findViewById(R.id.btn_edit).performClick();
        settle(media);
        assertFalse(bar.isShowing());
    }

    @Test
    public void tappingAVideoStartsThePlayerWithIt() throws IOException {
        File clip = file("VD_1.mp4", 1);
        MyMediaActivity media = start(intent());
        ((ViewPager) media.findViewById(R.id.view_pager)).setCurrentItem(1);
        settle(media);

        clickCell(media, page(media, VideoFragment.class), clip);
        Intent play = shadowOf(media).getNextStartedActivity();
        assertEquals(VideoPlayFilterActivity.class.getName(), play.getComponent().getClassName());
        // The player gets the absolute path of the tapped file as its path extra.
        assertEquals(clip.getAbsolutePath(), play.getStringExtra(VideoPlayFilterActivity.EXTRA_PATH));
    }

    @Test
    public void droneCardButtonListsTheCardAndDeletesAFile_orSaysThereIsNoDrone() throws Exception {
        // The controller is kept so the test can pause and resume the gallery after leaving the
        // drone-card page.
        ActivityController<MyMediaActivity> controller = Robolectric.buildActivity(MyMediaActivity.class, intent()).setup();
        controllers.add(controller);
        MyMediaActivity media = controller.get();
        settle(media);
        // Before the drone is started the app has no device, so the drone-card page shows the
        // no-drone text.
        assertTrue(hasText(remote(media), media.getString(R.string.album_remote_no_drone)));

        // A copy-on-write list lets the answer callback remove names while the test reads the
        // list.
        List<String> card = new CopyOnWriteArrayList<>(Arrays.asList("IMG_1.jpg", "VID_1.mp4", "VID_2.mp4"));
        drone = new LinkTest.Drone() {
            @Override
            byte[] answer(byte[] d) {   // FF 35 19 0A 26 / 27 / 29 as HisiReceiveDataHandle reads them
                // The command is byte 4 only for frames longer than five bytes starting FF 35;
                // anything else gives 0 and goes to the default answer.
                int cmd = d.length > 5 && d[0] == (byte) 0xFF && d[1] == 0x35 ? d[4] : 0;
                if (cmd != 0x26 && cmd != 0x27 && cmd != 0x29) return super.answer(d);
                // The body is a zero char followed by the payload from byte 5 on.
                String body = "\0" + new String(d, 5, d.length - 5);
                List<String> names = new ArrayList<>();
                // Byte 5 picks the kind: 0 keeps .jpg names, anything else .mp4, so for videos
                // names is VID_1.mp4 and VID_2.mp4.
                for (String n : card) if (n.endsWith(d[5] == 0 ? ".jpg" : ".mp4")) names.add(n);
                // For 0x29 the payload is the name to remove and the body is echoed; 0x26 answers
                // the kind byte, three zero chars and the count as a char (2 for videos), and 0x27
                // answers the kind byte and the names joined by zero chars.
                if (cmd == 0x29) card.remove(body.substring(1));
                else body = (char) d[5] + (cmd == 0x26 ? "\0\0\0" + (char) names.size() : String.join("\0", names));
                // ISO-8859-1 turns each char below 256 into one byte, so the reply is FF 35 19 0A,
                // the command, then the body.
                return ("\u00ff\u0035\u0019\n" + (char) cmd + body).getBytes(StandardCharsets.ISO_8859_1);
            }
        };
        // Points the app's Wi-Fi at this machine so it finds the drone; the page is opened only
        // once hasDevice is true.
        StandInWifi.pointAtThisMachine();
        LinkTest.waitFor(() -> MyApplication.getInstance().hasDevice());
        View page = remote(media);
        LinkTest.waitFor(() -> hasText(page, "IMG_1.jpg") && hasText(page, "VID_1.mp4") && hasText(page, "VID_2.mp4"));
        // The photo and the videos sit under different grandparents, so they are listed apart.
        assertTrue(named(page, "IMG_1.jpg").getParent().getParent() != named(page, "VID_1.mp4").getParent().getParent());
        ArrayList<View> delete = new ArrayList<>();
        // Each delete button carries its file name as content description, so the first match
        // belongs to VID_1.mp4.
        page.findViewsWithText(delete, "VID_1.mp4", View.FIND_VIEWS_WITH_CONTENT_DESCRIPTION);
        delete.get(0).performClick();
        LinkTest.waitFor(() -> !hasText(page, "VID_1.mp4") && hasText(page, "VID_2.mp4"));
        // The card lost only VID_1.mp4, so the delete command reached the drone with the right
        // name.
        assertEquals(Arrays.asList("IMG_1.jpg", "VID_2.mp4"), card);

        // back from the drone-card page: the gallery is shown again with its two tabs
        controller.pause().resume();
        // Pausing and resuming returns to the gallery, which must show its two pages again.
        settle(media);
        assertEquals(2, ((ViewPager) media.findViewById(R.id.view_pager)).getAdapter().getCount());
    }

    @Test
    public void backReturnsToTheOpeningScreen() {
        MyMediaActivity media = start(intent());
        media.findViewById(R.id.btn_edit).performClick();
        settle(media);
        Dialog bar = ShadowDialog.getLatestDialog();
        // Back is sent to the edit bar dialog, not the activity; it must close the bar, start the
        // opening screen and finish the gallery.
        bar.onBackPressed();                       // Back on the edit bar is the screen's Back
        idle();
        assertFalse(bar.isShowing());
        Intent back = shadowOf(media).getNextStartedActivity();
        assertEquals(WelcomeActivity.class.getName(), back.getComponent().getClassName());
        assertTrue(media.isFinishing());
    }

    // ---------------------------------------------------------------------------------------

    private Intent intent() {
        // The intent carries the screen Back returns to and the folder the gallery lists.
        return MyMediaActivity.intent(RuntimeEnvironment.getApplication(), WelcomeActivity.class, MyApplication.SAVE_PATH);
    }

    /** The drone-card page opened with the gallery's drone-card button. */
    private View remote(MyMediaActivity media) {
        // The click only records the intent; the drone-card page is then built from it and
        // registered for tearDown.
        media.findViewById(R.id.btn_remote).performClick();
        Intent remote = shadowOf(media).getNextStartedActivity();
        assertEquals(RemoteMediaActivity.class.getName(), remote.getComponent().getClassName());
        ActivityController<RemoteMediaActivity> rc = Robolectric.buildActivity(RemoteMediaActivity.class, remote).setup();
        controllers.add(rc);
        return rc.get().getWindow().getDecorView();
    }

    private static View named(View page, String text) {
        ArrayList<View> found = new ArrayList<>();
        page.findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
        // Returns the first view whose text matches and throws when none does.
        return found.get(0);
    }

    private File file(String name, int minute) throws IOException {
        File f = new File(dir, name);
        try (FileOutputStream out = new FileOutputStream(f)) {
            // Three bytes are enough to make a non-empty file; the content is never read as an
            // image.
            out.write(new byte[]{1, 2, 3});
        }
        // Example: minute 2 gives baseTime + 120000 ms.
        f.setLastModified(baseTime + minute * 60_000L);
        return f;
    }

    private MyMediaActivity start(Intent intent) {
        ActivityController<MyMediaActivity> c = Robolectric.buildActivity(MyMediaActivity.class, intent).setup();
        controllers.add(c);
        // Settled before return so the pages and cells are ready for the test.
        settle(c.get());
        return c.get();
    }

    private static void idle() {
        // Runs every task queued on the main looper now.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void settle(Activity activity) {
        // Each layout pass can post more work, so idling and a 1280x720 layout are repeated three
        // times, then a final idle runs what the last pass posted.
        for (int i = 0; i < 3; i++) {
            idle();
            View root = activity.getWindow().getDecorView();
            root.measure(View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY));
            root.layout(0, 0, 1280, 720);
        }
        idle();
    }

    private static <T extends Fragment> T page(MyMediaActivity activity, Class<T> cls) {
        // The gallery fragment in layout_fragment holds the photo and video pages as child
        // fragments.
        MediaFragment media = (MediaFragment) activity.getSupportFragmentManager().findFragmentById(R.id.layout_fragment);
        for (Fragment f : media.getChildFragmentManager().getFragments()) {
            if (cls.isInstance(f)) return cls.cast(f);
        }
        throw new AssertionError("no page " + cls.getSimpleName());
    }

    private static RecyclerView recycler(Fragment page) {
        // Expects the RecyclerView to be the first child of the page's root view.
        return (RecyclerView) ((ViewGroup) page.getView()).getChildAt(0);
    }

    private static List<String> cellNames(Fragment page) {
        RecyclerView rv = recycler(page);
        List<String> names = new ArrayList<>();
        for (int i = 0; i < rv.getChildCount(); i++) {
            // Only attached cells are read, and cells without a content description are skipped.
            CharSequence d = rv.getChildAt(i).getContentDescription();
            if (d != null) names.add(d.toString());
        }
        return names;
    }

    private static void clickCell(Activity activity, Fragment page, File file) {
        RecyclerView rv = recycler(page);
        for (int i = 0; i < rv.getChildCount(); i++) {
            View cell = rv.getChildAt(i);
            // String.valueOf turns a missing description into "null", so such a cell never matches
            // a real file name.
            if (file.getName().equals(String.valueOf(cell.getContentDescription()))) {
                cell.performClick();
                settle(activity);
                return;
            }
        }
        fail("no cell for " + file.getName());
    }

    private static String headRequest(Activity activity) {
        // A new target on the header view reads the request Glide stored on that view; its string
        // form shows the model being loaded.
        Request request = new DrawableImageViewTarget(activity.findViewById(R.id.iv_head)).getRequest();
        return String.valueOf(request);
    }

    private static boolean hasText(View view, String text) {
        // Walks the whole tree depth-first and returns true on the first TextView whose text
        // equals the string.
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) return true;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (hasText(((ViewGroup) view).getChildAt(i), text)) return true;
            }
        }
        return false;
    }
}
