/*
 * Drives the photo tab of the main activity in Robolectric against four empty files with set
 * modification times: two from today in the account's photo directory, and two from three days
 * ago, one of them in the wifi photo directory. The setup registers a recording media-store
 * provider, signs in, creates the files, opens the tab and waits for four list rows, so every test
 * starts from two day groups. The helpers read the tab through the fragment tagged photo and build
 * adapter rows to read their texts.
 */
package com.pelrelio.activity.main;

import static com.pelrelio.activity.main.MainScreens.*;
import static org.junit.Assert.*;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.pelrelio.R;
import com.pelrelio.myutil.AlarmTimeUtil;
import com.pelrelio.myutil.file.FilePathUtil;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowContentResolver;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The photo tab: the account's pictures and videos by day, media changes, select mode and deleting
 * days.
 */
@RunWith(RobolectricTestRunner.class)
public class PhotoTabTest {
    /**
     * One day in milliseconds: 24 × 3600 × 1000 = 86,400,000. Old files sit 3 × DAY back, so they
     * fall in a different day group from today's.
     */
    private static final long DAY = 24 * 3600 * 1000L;
    private ActivityController<V2MainActivity> main;
    /**
     * Read once per test instance, so the file times and the dates the tests expect come from the
     * same clock reading.
     */
    private final long now = System.currentTimeMillis();
    private File today1, today2, old1, old2;
    private final MediaStoreRows mediaStore = new MediaStoreRows();

    @Before
    public void filesOfAlice() throws Exception {
        // Registered before launch so that deletions the app sends to the media store reach
        // mediaStore.
        ShadowContentResolver.registerProviderInternal(MediaStore.AUTHORITY, mediaStore);
        signIn("alice@example.com", "alice123");
        String user = sys().xmGetCurAccount().getmUsername();
        today1 = file(FilePathUtil.getPhotoDir(user), "a.jpg", now);
        // Only one second older than today1, so both fall in today's group, and the .mp4 puts a
        // video in the same day as a picture.
        today2 = file(FilePathUtil.getPhotoDir(user), "b.mp4", now - 1000);
        old1 = file(FilePathUtil.getPhotoDir(user), "c.jpg", now - 3 * DAY);
        // Same day as old1 but in the wifi photo directory; the expected "2 files" for that day
        // shows that both directories are grouped together.
        old2 = file(FilePathUtil.getWifiPhotoDir(user), "d.jpg", now - 3 * DAY);
        main = launch();
        main.get().findViewById(R.id.tab_photo).performClick();
        // Four rows means two days, each a date row followed by a row that holds the file count.
        settle(() -> rows() == 4);
    }

    @After
    public void close() {
        // main stays null when the setup fails before launch, and only then is the activity
        // teardown skipped; logout still runs.
        if (main != null) {
            main.pause().stop().destroy();
        }
        sys().xmLogout();
    }

    private static File file(String dir, String name, long time) throws Exception {
        File f = new File(dir, name);
        f.createNewFile();
        // The last-modified time set here is what puts the file into a day group.
        f.setLastModified(time);
        return f;
    }

    /** The media store's answer to rows it does not hold (app-private files): nothing deleted. */
    static class MediaStoreRows extends ContentProvider {
        /**
         * Selection arguments of each delete call, in arrival order; the delete test expects the
         * absolute paths of the removed files here.
         */
        final List<String> deleted = new ArrayList<>();

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            deleted.add(args[0]);
            // Returning 0 reports that no row matched.
            return 0;
        }

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] p, String s, String[] a, String o) {
            return null;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int update(Uri uri, ContentValues values, String s, String[] a) {
            return 0;
        }
    }

    private <T extends View> T view(int id) {
        // Looks the fragment up through getFragmentManager, so the photo fragment must be added
        // there under the tag photo.
        return main.get().getFragmentManager().findFragmentByTag("photo").getView().findViewById(id);
    }

    private ListView list() {
        return view(R.id.v2_photo_listv);
    }

    private int rows() {
        // Returns -1 before an adapter is set, so a wait for zero rows is not met by a list that
        // has not loaded yet.
        return list().getAdapter() == null ? -1 : list().getAdapter().getCount();
    }

    private String text(int row, int id) {
        // Builds the row view afresh with the list as parent, so it reads adapter data even for
        // rows that are not on screen.
        return ((TextView) list().getAdapter().getView(row, null, list()).findViewById(id)).getText().toString();
    }

    private TextView selectButton() {
        return (TextView) ((ViewGroup) view(R.id.v2_tv_addlayout)).getChildAt(0);
    }

    @Test
    public void albumGroupsTheFilesByDayNewestFirstAndFollowsMediaChanges() throws Exception {
        assertEquals(AlarmTimeUtil.formatDate(now), text(0, R.id.tv_group_date));
        assertEquals("2 files", text(1, R.id.tv_photo_count_str));
        assertEquals(AlarmTimeUtil.formatDate(now - 3 * DAY), text(2, R.id.tv_group_date));
        assertEquals("2 files", text(3, R.id.tv_photo_count_str));

        // Five days back is older than both groups, so the new day goes last: its date row is at 4
        // and its count row at 5, six rows in all.
        File added = file(old1.getParent(), "e.jpg", now - 5 * DAY);
        main.get().sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(added)));
        settle(() -> rows() == 6);
        assertEquals(AlarmTimeUtil.formatDate(now - 5 * DAY), text(4, R.id.tv_group_date));
    }

    @Test
    public void selectModeDeletesTheSelectedDaysFilesOnceAndEndsCleanly() throws Exception {
        view(R.id.v2_tv_addlayout).performClick();
        assertEquals("Cancel", selectButton().getText().toString());
        View deleteAll = view(R.id.v2_tv_delete_all);
        assertEquals(View.VISIBLE, deleteAll.getVisibility());
        // Position 1 is today's count row; in select mode this picks the whole day.
        list().performItemClick(list().getChildAt(1), 1, 1);

        deleteAll.performClick();
        press("Cancel");
        // The condition always holds, so settle only gives pending work its turn before the check.
        settle(() -> true);
        assertTrue(today1.exists());
        deleteAll.performClick();
        press("OK");
        settle(() -> !today1.exists() && rows() == 2);
        assertFalse(today2.exists());
        assertTrue(old1.exists() && old2.exists());
        // The exact list: each of today's files is reported once, in this order, and neither old
        // file is reported.
        assertEquals(Arrays.asList(today1.getAbsolutePath(), today2.getAbsolutePath()), mediaStore.deleted);
        assertEquals(AlarmTimeUtil.formatDate(now - 3 * DAY), text(0, R.id.tv_group_date));
        assertEquals("Select", selectButton().getText().toString());
        assertEquals(View.INVISIBLE, deleteAll.getVisibility());
    }

    @Test
    public void deleteAllWithNothingSelectedDeletesEveryDay() throws Exception {
        view(R.id.v2_tv_addlayout).performClick();
        view(R.id.v2_tv_delete_all).performClick();
        press("OK");
        settle(() -> rows() == 0);
        assertFalse(today1.exists() || today2.exists() || old1.exists() || old2.exists());
        assertEquals(View.INVISIBLE, view(R.id.v2_tv_addlayout).getVisibility());
    }
}
