/*
 * Drives the alarm tab of V2MainActivity under Robolectric, with alarm records written straight
 * into the alarm table. Before each test an account is signed in. Each test inserts rows through
 * alarm() before openTab launches the screen. Assertions then read the fragment tagged "alarm" and
 * the DAO. After each test the activity is torn down and the account logged out, so the next test
 * starts signed out.
 */
package com.pelrelio.activity.main;

import static com.pelrelio.activity.main.MainScreens.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentValues;
import android.content.Intent;
import android.database.sqlite.SQLiteOpenHelper;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.pelrelio.AppHost;
import com.pelrelio.R;
import com.pelrelio.db.DaoProvider;
import com.pelrelio.db.dao.idao.IAlarmDao;
import com.pelrelio.myutil.AlarmTimeUtil;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.io.File;

/**
 * The alarm tab: the stored alarms in eight time ranges, select mode and deleting ranges, reloads.
 */
@RunWith(RobolectricTestRunner.class)
public class AlarmTabTest {
    /**
     * Null until a test launches the screen; close() only tears it down when it is set.
     */
    private ActivityController<V2MainActivity> main;
    private IAlarmDao dao;
    private int user;
    /**
     * Lower bound of the first time range from AlarmTimeUtil. Tests offset alarm times from it in
     * seconds, so today + 120 reads back as 00:02:00 and today - 10 * 86400 is ten days earlier.
     */
    private long today;
    /**
     * Counts the rows inserted by alarm() and numbers both the record id and the picture file.
     * JUnit gives every test a fresh instance, so the count restarts at zero per test.
     */
    private int records;

    @Before
    public void signInAlice() throws Exception {
        // Signing in first gives the account id that alarm() stamps on each row and that
        // queryAllByUserId reads back.
        signIn("alice@example.com", "alice123");
        user = sys().xmGetCurAccount().getmUserId();
        dao = DaoProvider.getAlarmDao(AppHost.app());
        today = AlarmTimeUtil.getTimeRanges()[0][0];
    }

    @After
    public void close() {
        if (main != null) {
            // Walks the launched activity through the rest of its lifecycle before the account is
            // logged out.
            main.pause().stop().destroy();
        }
        sys().xmLogout();
    }

    /**
     * Writes one alarm row straight into the alarm table through the DAO's database, bypassing its
     * insert methods. It also creates an empty picture file for the row's path, so tests can check
     * that deleting a range removes the file too.
     */
    private File alarm(int cameraId, long time) throws Exception {
        File picture = new File(AppHost.app().getFilesDir(), "alarm" + (++records) + ".jpg");
        picture.createNewFile();
        ContentValues values = new ContentValues();
        values.put("record_id", records);
        values.put("user_id", user);
        values.put("camera_id", cameraId);
        values.put("time", time);
        values.put("path", picture.getAbsolutePath());
        ((SQLiteOpenHelper) dao).getWritableDatabase().insert("alarm", null, values);
        return picture;
    }

    private <T extends View> T view(int id) {
        // Looks inside the fragment tagged "alarm", which is present only after the alarm tab has
        // been clicked.
        return main.get().getFragmentManager().findFragmentByTag("alarm").getView().findViewById(id);
    }

    private ListView list() {
        return view(R.id.v2_alarm_listv);
    }

    private void openTab(int rows) throws Exception {
        main = launch();
        main.get().findViewById(R.id.tab_alarm).performClick();
        // Waits until the adapter holds the expected row count and the list has laid out as many
        // children, since text() reads children by index. Each time range takes two rows: a header
        // with the date and latest time, then a count row.
        settle(() -> list().getAdapter() != null && list().getAdapter().getCount() == rows && list().getChildCount() == rows);
        // The view's first load and the tab's reload both land before a selection is made.
        shadowOf(main.get().mSubThreadHandler.getLooper()).idle();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private String text(int row, int id) {
        return ((TextView) list().getChildAt(row).findViewById(id)).getText().toString();
    }

    private TextView header(int index) {
        // The clickable layouts hold their label as first child. Returning that TextView lets a
        // test keep reading the label after clicks change it.
        return (TextView) ((android.view.ViewGroup) view(index)).getChildAt(0);
    }

    @Test
    public void alarmsShowInTimeRangesWithCountAndLatestTimeAndStaleOnesArePurged() throws Exception {
        // Six alarms go in. Today's range holds 1101 at +60, 1102 at +120, 1201 at +30 and 9999 at
        // +40, but only the first two count. That gives "2 alarms" and a latest time of +120 s,
        // shown as 00:02:00, while the rows for 1201 and 9999 are dropped from the table.
        alarm(1101, today + 60);
        alarm(1102, today + 120);
        alarm(1101, today - 3600);
        alarm(1101, today - 10 * 86400);
        alarm(1201, today + 30);
        alarm(9999, today + 40);
        // Three ranges (today, yesterday, earlier) at two rows each give six rows.
        openTab(6);
        assertEquals("Today", text(0, R.id.tv_group_date));
        assertEquals("Latest at 00:02:00", text(0, R.id.tv_last_date));
        assertEquals("2 alarms", text(1, R.id.tv_photo_count_str));
        assertEquals("Yesterday", text(2, R.id.tv_group_date));
        assertEquals("1 alarms", text(3, R.id.tv_photo_count_str));
        assertEquals("Earlier", text(4, R.id.tv_group_date));
        // Four rows remain: the three for camera 1101 and the one for 1102.
        assertEquals(4, dao.queryAllByUserId(user).size());
        assertEquals(View.GONE, view(R.id.lay_alarm_none).getVisibility());
    }

    @Test
    public void noAlarmShowsTheEmptyLayout() throws Exception {
        main = launch();
        main.get().findViewById(R.id.tab_alarm).performClick();
        View none = view(R.id.lay_alarm_none);
        // The empty layout is looked up once and polled, as there is no list row to wait for.
        settle(() -> none.getVisibility() == View.VISIBLE);
        assertEquals(View.VISIBLE, none.getVisibility());
        assertEquals(View.GONE, list().getVisibility());
    }

    @Test
    public void selectModeDeletesTheSelectedRangesAndTheirPicturesAndEndsWithTheLastAlarm() throws Exception {
        File first = alarm(1101, today + 60);
        File second = alarm(1101, today + 120);
        File old = alarm(1101, today - 10 * 86400);
        // Two alarms today plus one ten days back fill two ranges, which makes four rows.
        openTab(4);
        TextView change = header(R.id.v2_tv_addlayout);
        // Clicking the add layout enters select mode: its label switches to Cancel, and the delete
        // label counts selected ranges out of all ranges.
        view(R.id.v2_tv_addlayout).performClick();
        assertEquals("Cancel", change.getText().toString());
        TextView delete = header(R.id.v2_tv_delete_layout);
        assertEquals("Delete (0/2)", delete.getText().toString());
        // Position 1 is the count row of today's range; clicking it selects that range.
        list().performItemClick(list().getChildAt(1), 1, 1);
        assertEquals("Delete (1/2)", delete.getText().toString());

        delete.performClick();
        // Cancelling the confirm dialog must leave all three records.
        press("Cancel");
        settle(() -> true);
        assertEquals(3, dao.queryAllByUserId(user).size());
        delete.performClick();
        // Confirming deletes both of today's records and their pictures, leaving only the old one.
        // Its range becomes the first row, and the selection resets to 0 of 1.
        press("OK");
        settle(() -> list().getAdapter().getCount() == 2);
        assertEquals(1, dao.queryAllByUserId(user).size());
        assertFalse(first.exists() || second.exists());
        assertTrue(old.exists());
        assertEquals("Earlier", text(0, R.id.tv_group_date));
        assertEquals("Delete (0/1)", delete.getText().toString());

        // Selecting and deleting the last range empties the table. The empty layout then shows and
        // the label is back to Select, so select mode ends on its own.
        list().performItemClick(list().getChildAt(1), 1, 1);
        delete.performClick();
        press("OK");
        View none = view(R.id.lay_alarm_none);
        settle(() -> none.getVisibility() == View.VISIBLE);
        assertEquals(0, dao.queryAllByUserId(user).size());
        assertEquals("Select", change.getText().toString());
    }

    @Test
    public void alarmsReloadOnTheDeleteBroadcastOnResumeAndFromTheAlarmNotification() throws Exception {
        alarm(1101, today + 60);
        openTab(2);
        // Rows inserted after the tab loaded stay unseen until something makes the fragment
        // reload. Each step below adds one row and checks that the count row grows.
        alarm(1101, today + 70);
        AppHost.app().sendBroadcast(new Intent("ALARM_DELETE_ACTION"));
        settle(() -> "2 alarms".equals(text(1, R.id.tv_photo_count_str)));
        assertEquals("2 alarms", text(1, R.id.tv_photo_count_str));

        alarm(1101, today + 80);
        // Pausing and resuming the activity alone triggers this reload.
        main.pause().resume();
        settle(() -> "3 alarms".equals(text(1, R.id.tv_photo_count_str)));
        assertEquals("3 alarms", text(1, R.id.tv_photo_count_str));

        // Switching to the device tab hides the alarm fragment rather than removing it.
        main.get().findViewById(R.id.tab_device).performClick();
        settle(() -> true);
        assertTrue(main.get().getFragmentManager().findFragmentByTag("alarm").isHidden());
        alarm(1101, today + 90);
        // An intent carrying detail=alarm, as from the alarm notification, shows the alarm
        // fragment again and reloads it.
        main.newIntent(new Intent().putExtra("detail", "alarm"));
        settle(() -> "4 alarms".equals(text(1, R.id.tv_photo_count_str)));
        assertFalse(main.get().getFragmentManager().findFragmentByTag("alarm").isHidden());
        assertEquals("4 alarms", text(1, R.id.tv_photo_count_str));
    }
}
