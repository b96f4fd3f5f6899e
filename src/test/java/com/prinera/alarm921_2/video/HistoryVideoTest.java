/*
 * Drives the recorded-video screens end to end under Robolectric. The search screen is opened with
 * a device. Its start and end fields are set through the wheel picker dialog, and type and channel
 * are chosen from list dialogs. A search is then run, and its worker result is pumped onto the
 * main looper. Tapping a result is checked through the intent it starts. The play screen is then
 * started directly from such an intent, and its player is reached by reflection to read play time,
 * state and the snapshot file. The file builder and the ruler draw and drag helpers come from
 * VideoRulesTest, so both classes must stay in this package.
 */
package com.prinera.alarm921_2.video;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.Player.Core.PlayerCore;
import com.Player.Source.Date_Time;
import com.Player.Source.TVideoFile;
import com.google.gson.Gson;
import com.prinera.alarm921_2.R;
import com.prinera.alarm921_2.ui.sykj.DevListItemContent;
import com.prinera.alarm921_2.ui.sykj.HistoryVideo.HistoryVideoPlayActivity;
import com.prinera.alarm921_2.ui.sykj.HistoryVideo.HistoryVideoSearchActivity;
import com.prinera.alarm921_2.ui.sykj.HistoryVideo.HistoryVideoSearchResultListAdapter;
import com.prinera.alarm921_2.ui.sykj.HistoryVideo.PlayerSearchCore;
import com.prinera.alarm921_2.ui.sykj.HistoryVideo.TVideoFilePlayer;
import com.prinera.alarm921_2.ui.sykj.HistoryVideo.TimeRulerView;
import com.talrovik.datetimepickerdialog.WheelView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.lang.reflect.Field;
import java.time.Duration;

/** History: pick a range, type and channel, search, open a recording, play, pause, drag, snap. */
@RunWith(RobolectricTestRunner.class)
public class HistoryVideoTest {
    /** The door camera of the stand-in data, as MainSykjActivity hands it over ("Dev"). */
    static DevListItemContent door(String pwd) {
        // Returns a new item on each call, so a test may change it freely; only the password
        // varies, letting a test choose between the password the camera accepts and one it
        // rejects.
        DevListItemContent d = new DevListItemContent();
        d.ID = d.CloudID = "CAM0001";
        d.Name = "门口摄像机";
        d.Type = 5;
        d.ChannelNums = 1;
        d.User = "admin";
        d.Pwd = pwd;
        return d;
    }

    /**
     * Builds the intent through the screen's own newIntent and runs create, start and resume, so
     * the returned screen is ready for clicks.
     */
    private static HistoryVideoSearchActivity openSearch(DevListItemContent d) {
        Intent i = HistoryVideoSearchActivity.newIntent(RuntimeEnvironment.getApplication(), d);
        return Robolectric.buildActivity(HistoryVideoSearchActivity.class, i).setup().get();
    }

    /** Drags a wheel by whole rows until its current item is index. */
    private static void turn(WheelView w, int index) {
        // Row height is read from the first child's layout params, so every row is assumed to have
        // that height.
        int h = w.getChildAt(0).getLayoutParams().height;
        // Starts at the middle of the middle visible row: with 5 children of 40 px this is 5 / 2 *
        // 40 + 20 = 100, using integer division of the child count.
        float y = w.getChildCount() / 2 * h + h / 2f;
        // Moving the finger up by one row advances one item; going from item 0 to 3 with 40 px
        // rows ends the finger at 100 - 120 = -20.
        float to = y - (index - w.getCurrentItem()) * h;
        long t = SystemClock.uptimeMillis();
        w.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, y, 0));
        w.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, 10, to, 0));
        w.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_UP, 10, to, 0));
        // Checked at once with no looper idling, so the wheel must land on the row during the up
        // event itself.
        assertEquals(index, w.getCurrentItem());
    }

    /**
     * The dialog is fetched as the latest one recorded, so no other dialog may open between the
     * click and the lookup.
     */
    private static Dialog openPicker(View field) {
        field.performClick();
        return ShadowDialog.getLatestDialog();
    }

    private static WheelView wheel(Dialog d, int id) {
        return (WheelView) d.findViewById(id);
    }

    /**
     * Wheel rows are offsets: years count from 2000, months and days from 1, and hours and minutes
     * as they are, so 2026-06-30 23:59 turns rows 26, 5, 29, 23 and 59. The day is set after the
     * month because changing the month can clamp the day.
     */
    private static void pick(View field, int year, int month, int day, int hour, int minute) {
        Dialog d = openPicker(field);
        turn(wheel(d, R.id.wheelYear2), year - 2000);
        turn(wheel(d, R.id.wheelMonth2), month - 1);
        turn(wheel(d, R.id.wheelDay2), day - 1);
        turn(wheel(d, R.id.wheelhour), hour);
        turn(wheel(d, R.id.wheelminute), minute);
        d.findViewById(R.id.positiveButton).performClick();
        // Confirming must close the dialog; the field's new text is checked by the caller.
        assertFalse(d.isShowing());
    }

    /**
     * The item is a zero-based position in the list of the latest alert dialog.
     */
    private static void chooseItem(View field, int item) {
        field.performClick();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(item);
    }

    /** Runs the search and waits for its worker thread to hand the result to the UI thread. */
    private static void search(HistoryVideoSearchActivity a) throws InterruptedException {
        View v = a.findViewById(R.id.vSearch);
        v.performClick();
        // Up to 500 polls 10 ms apart, about 5 s of real time, running the main looper each time
        // so the posted result is handled. This relies on the button staying disabled until the
        // result arrives; the assertion below fails the test on timeout.
        for (int i = 0; i < 500 && !v.isEnabled(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(v.isEnabled());
    }

    private static String text(android.app.Activity a, int id) {
        // A missing id gives a NullPointerException rather than a failed assertion.
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    @Test
    public void searchListsTheChosenRecordingsLatestFirstAndOpensOne() throws Exception {
        HistoryVideoSearchActivity a = openSearch(door("cam123"));
        // The range covers all of June; type item 2 and channel item 0 then narrow the search.
        pick(a.findViewById(R.id.vStart), 2026, 6, 1, 0, 0);
        pick(a.findViewById(R.id.vEnd), 2026, 6, 30, 23, 59);
        assertEquals("2026-06-01 00:00", text(a, R.id.tvStartTime));
        assertEquals("2026-06-30 23:59", text(a, R.id.tvEndTime));
        chooseItem(a.findViewById(R.id.vChooseAlarmType), 2);
        chooseItem(a.findViewById(R.id.vChooseAlarmCH), 0);
        assertEquals("第1通道", text(a, R.id.tvAlarmCH));
        search(a);

        // Only the two alarm recordings of the camera, latest first.
        ListView lv = (ListView) a.findViewById(R.id.lvSearchResult);
        assertEquals(2, lv.getAdapter().getCount());
        // Item 0 is the later recording, 10:00 on the 2nd, and item 1 is 08:30 on the 1st, so the
        // list is the reverse of time order.
        HistoryVideoSearchResultListAdapter.ViewData first = (HistoryVideoSearchResultListAdapter.ViewData) lv.getAdapter().getItem(0);
        assertEquals("2026-06-02 10:00:00", first.StartTime);
        assertEquals("2026-06-01 08:30:00",
                ((HistoryVideoSearchResultListAdapter.ViewData) lv.getAdapter().getItem(1)).StartTime);

        // The player gets them in time order, starting at the tapped one.
        shadowOf(lv).performItemClick(0);
        Intent play = shadowOf(a).getNextStartedActivity();
        assertEquals(HistoryVideoPlayActivity.class.getName(), play.getComponent().getClassName());
        // Tapping row 0, the newest, gives StartIndex 1 because the player's array is in time
        // order: the 08:30 file is index 0 and the tapped 10:00 file is index 1.
        assertEquals(1, play.getIntExtra("StartIndex", -1));
        Bundle files = play.getBundleExtra("VideoFiles");
        // The bundle stores the file count under the TVideoFile class name and each file under
        // that name plus its index, so the entry with suffix 0 is the 08:30 file, with shour 8.
        assertEquals(2, files.getInt(TVideoFile.class.getName()));
        assertEquals(8, ((TVideoFile) files.getSerializable(TVideoFile.class.getName() + 0)).shour);
        // The device travels as Gson JSON under Dev, and its ID survives the round trip.
        assertEquals("CAM0001", new Gson().fromJson(play.getStringExtra("Dev"), DevListItemContent.class).ID);
    }

    @Test
    public void failedAndEmptySearchesSaySo() throws Exception {
        // A password the camera rejects ends the search with the connect-fail toast; no range is
        // picked, so the screen's default range is used.
        HistoryVideoSearchActivity a = openSearch(door("wrong"));
        search(a);
        assertEquals(a.getString(R.string.connect_fail), ShadowToast.getTextOfLatestToast());

        a = openSearch(door("cam123"));
        pick(a.findViewById(R.id.vStart), 2026, 6, 1, 0, 0);
        pick(a.findViewById(R.id.vEnd), 2026, 6, 30, 23, 59);
        // Type item 4 over the same June range matches nothing, which must give the no-data toast
        // and an empty list.
        chooseItem(a.findViewById(R.id.vChooseAlarmType), 4);
        search(a);
        assertEquals(a.getString(R.string.no_data), ShadowToast.getTextOfLatestToast());
        assertEquals(0, ((ListView) a.findViewById(R.id.lvSearchResult)).getAdapter().getCount());
    }

    @Test
    public void searchScreenRecreatedKeepsOneSearchThatStillWorks() throws Exception {
        ActivityController<HistoryVideoSearchActivity> c = Robolectric.buildActivity(HistoryVideoSearchActivity.class,
                HistoryVideoSearchActivity.newIntent(RuntimeEnvironment.getApplication(), door("cam123"))).setup();
        // recreate rebuilds the screen as on a configuration change; the container must still hold
        // a single child, and a search must still complete with the button enabled again.
        HistoryVideoSearchActivity a = c.recreate().get();
        assertEquals(1, ((ViewGroup) a.findViewById(R.id.fragment_container)).getChildCount());
        search(a);
    }

    @Test
    public void failedSearchAfterAGoodOneListsNothing() {
        PlayerSearchCore core = new PlayerSearchCore(RuntimeEnvironment.getApplication());
        Date_Time s = new Date_Time(2026, 6, 1, 0, 0, 0), e = new Date_Time(2026, 6, 30, 23, 59, 0);
        // Runs the search core without a screen: a good search returns 1 and a rejected password
        // returns -1. After that failure, GetNextRecFile must return null, so files from the
        // earlier search are not handed out.
        assertEquals(1, core.SearchRecFileEx2("CAM0001", 0, "admin", "cam123", s, e, 0xFF));
        assertEquals(-1, core.SearchRecFileEx2("CAM0001", 0, "admin", "wrong", s, e, 0xFF));
        assertNull(core.GetNextRecFile());
        core.Release();
    }

    @Test
    public void pickerKeepsTheDayInTheMonthAndCancelChangesNothing() {
        HistoryVideoSearchActivity a = openSearch(door("cam123"));
        String before = text(a, R.id.tvStartTime);
        Dialog d = openPicker(a.findViewById(R.id.vStart));
        // Year row 28 is 2028, a leap year; January is chosen with day row 30, the 31st.
        turn(wheel(d, R.id.wheelYear2), 28);
        turn(wheel(d, R.id.wheelMonth2), 0);
        turn(wheel(d, R.id.wheelDay2), 30);
        turn(wheel(d, R.id.wheelMonth2), 3);
        // April has 30 days, so the day clamps to row 29, the 30th, and the wheel shrinks to 30
        // rows.
        assertEquals(29, wheel(d, R.id.wheelDay2).getCurrentItem());
        assertEquals(30, wheel(d, R.id.wheelDay2).getViewAdapter().getItemsCount());
        turn(wheel(d, R.id.wheelMonth2), 1);
        // February 2028 has 29 days, so the day lands on row 28, the 29th.
        assertEquals(28, wheel(d, R.id.wheelDay2).getCurrentItem());
        // Cancel must close the dialog and leave the start field's text as it was.
        d.findViewById(R.id.negativeButton).performClick();
        assertFalse(d.isShowing());
        assertEquals(before, text(a, R.id.tvStartTime));
    }

    @Test
    public void recordingPlaysPausesFollowsTheRulerAndSnaps() throws Exception {
        // Two files on the same day, 08:00 to 08:10 and 08:30 to 08:32, in time order with start
        // index 0, so playback begins with the first.
        TVideoFile[] files = {VideoRulesTest.file(8, 0, 0, 8, 10, 0), VideoRulesTest.file(8, 30, 0, 8, 32, 0)};
        // The Dev extra is added by hand, as the search screen adds it when a result is tapped.
        Intent i = HistoryVideoPlayActivity.newIntent(RuntimeEnvironment.getApplication(), "CAM0001", files, 0)
                .putExtra("Dev", new Gson().toJson(door("cam123")));
        HistoryVideoPlayActivity a = Robolectric.buildActivity(HistoryVideoPlayActivity.class, i).setup().get();
        PlayerCore core = player(a);
        ToggleButton tbtn = (ToggleButton) a.findViewById(R.id.tbtnPlay);
        TextView status = (TextView) a.findViewById(R.id.tvPlayStatus);

        // The first click starts playback; two seconds of looper time let the status and the first
        // frame arrive.
        tbtn.performClick();
        idle(2);
        assertEquals(a.getString(R.string.playing), status.getText().toString());
        BitmapDrawable frame = (BitmapDrawable) ((ImageView) a.findViewById(R.id.ivPlay)).getDrawable();
        // The first frame's corner pixel is FRAME_COLORS[0], the entry for the file's only
        // channel.
        assertEquals(PlayerCore.FRAME_COLORS[0], frame.getBitmap().getPixel(0, 0));
        idle(5);
        int played = core.GetCurrentPlayTime_Int();
        // Five more seconds must count at least five seconds of play time.
        assertTrue(played >= 5);

        tbtn.performClick();
        idle(1);
        assertEquals(a.getString(R.string.pause), status.getText().toString());
        idle(5);
        // Play time still equals the value read before the pause click, six seconds later, so
        // pausing stops the count at once.
        assertEquals(played, core.GetCurrentPlayTime_Int());

        // Dragging the ruler (as drawn on the screen) plays the file from the second it now shows.
        TimeRulerView ruler = (TimeRulerView) a.findViewById(R.id.trvPlay);
        VideoRulesTest.draw(ruler);
        // Drawing applies the ruler's scale; it then reads 28800 s, which is 08:00, the first
        // file's start.
        assertEquals(8 * 3600, ruler.getCurSecTime());
        // Moving the finger 30 px to the left moves the time forward; how far depends on the
        // ruler's width, so only a positive offset is checked.
        VideoRulesTest.drag(ruler, 200, 170);
        int offset = ruler.getCurSecTime() - 8 * 3600;
        assertTrue(offset > 0);
        idle(3);
        assertEquals(1, core.GetPlayerState());
        assertTrue(tbtn.isChecked());
        // Within three seconds the player is back in state 1 with the button checked. Its play
        // time is at most 2 s past the offset, which is counted from the file's start.
        assertTrue(core.GetCurrentPlayTime_Int() - offset <= 2);

        a.findViewById(R.id.vSnapPicture).performClick();
        // The snapshot click must leave a non-empty file recorded on the core and the success
        // toast.
        File snap = core.m_LastSnapFile;
        assertNotNull(snap);
        assertTrue(snap.length() > 0);
        assertEquals("截图成功", ShadowToast.getTextOfLatestToast());

        // While it plays, the player's time updates move the seek bar.
        a.onPlatTimeChanged(120, 30);
        // Called directly with 120 and 30; the seek bar must take the second value as its
        // progress.
        assertEquals(30, ((SeekBar) a.findViewById(R.id.seekBar)).getProgress());
    }

    static void idle(int seconds) {
        // Advances the main looper's clock and runs each task due in that span; worker threads get
        // no extra real time.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
    }

    private static PlayerCore player(HistoryVideoPlayActivity a) throws Exception {
        // Reads the private mTVideoFilePlayer field and then its mPCore, so renaming either field
        // breaks this helper.
        Field f = HistoryVideoPlayActivity.class.getDeclaredField("mTVideoFilePlayer");
        f.setAccessible(true);
        return ((TVideoFilePlayer) f.get(a)).mPCore;
    }
}
