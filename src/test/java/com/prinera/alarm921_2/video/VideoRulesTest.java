/*
 * Checks the rules under the history player. TVideoFileUtils turns a file's start and end into
 * seconds of the day and looks files up by a second. TimeRulerView picks a tick size from a total
 * time, snaps the current second and moves it when dragged. Its file, draw and drag helpers are
 * also used by HistoryVideoTest.
 */
package com.prinera.alarm921_2.video;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.MotionEvent;

import com.Player.Source.TVideoFile;
import com.prinera.alarm921_2.ui.sykj.HistoryVideo.TVideoFileUtils;
import com.prinera.alarm921_2.ui.sykj.HistoryVideo.TimeRulerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The rules the history player rests on: file seconds and the time ruler's scale and position. */
@RunWith(RobolectricTestRunner.class)
public class VideoRulesTest {

    /**
     * Builds a file on one fixed day, so files differ only in their times.
     */
    static TVideoFile file(int sh, int sm, int ss, int eh, int em, int es) {
        TVideoFile f = new TVideoFile();
        f.syear = f.eyear = 2026;
        f.smonth = f.emonth = 6;
        f.sday = f.eday = 1;
        f.shour = sh; f.sminute = sm; f.ssecond = ss;
        f.ehour = eh; f.eminute = em; f.esecond = es;
        return f;
    }

    @Test
    public void fileSecondsAreSecondsOfTheDayWithBothEndsInside() {
        TVideoFile a = file(1, 2, 3, 1, 10, 0);
        TVideoFile b = file(2, 0, 0, 2, 30, 0);
        // 1:02:03 is 3600 + 120 + 3 = 3723 and 1:10:00 is 4200; both ends count as inside, and
        // 4201 does not.
        assertEquals(3723, TVideoFileUtils.getFileStartSecond(a));
        assertEquals(4200, TVideoFileUtils.getFileEndSecond(a));
        assertTrue(TVideoFileUtils.isInFileSecond(a, 3723));
        assertTrue(TVideoFileUtils.isInFileSecond(a, 4200));
        assertFalse(TVideoFileUtils.isInFileSecond(a, 4201));
        // 7300 is 2:01:40, inside the second file; 5000 falls in the gap between the files; an
        // empty array contains nothing.
        assertTrue(TVideoFileUtils.isInFilesSecond(new TVideoFile[]{a, b}, 7300));
        assertFalse(TVideoFileUtils.isInFilesSecond(new TVideoFile[]{a, b}, 5000));
        assertFalse(TVideoFileUtils.isInFilesSecond(new TVideoFile[0], 3723));
    }

    @Test
    public void nearestFileIsTheFirstEndingAfterTheSecond() {
        TVideoFile a = file(1, 0, 0, 1, 10, 0);
        TVideoFile b = file(2, 0, 0, 2, 30, 0);
        TVideoFile[] files = {a, b};
        // Returns the first file whose end is strictly after the second: 0 gives a, but 4200, a's
        // own end, already gives b, and 9000, b's end, gives null.
        assertSame(a, TVideoFileUtils.findMostNearlyFileBySecond(files, 0));
        assertSame(b, TVideoFileUtils.findMostNearlyFileBySecond(files, 4200));
        assertSame(b, TVideoFileUtils.findMostNearlyFileBySecond(files, 5000));
        assertNull(TVideoFileUtils.findMostNearlyFileBySecond(files, 9000));
        assertNull(TVideoFileUtils.findMostNearlyFileBySecond(new TVideoFile[0], 0));
    }

    private static TimeRulerView ruler(int width) {
        // Created without attributes and laid out to width by 100 px without a window, so its size
        // is known before any draw.
        TimeRulerView v = new TimeRulerView(RuntimeEnvironment.getApplication(), null);
        v.layout(0, 0, width, 100);
        return v;
    }

    static void draw(TimeRulerView v) {
        // Draws onto an off-screen bitmap of the view's size, which runs its drawing code and so
        // applies a pending scale.
        v.draw(new Canvas(Bitmap.createBitmap(v.getWidth(), v.getHeight(), Bitmap.Config.ARGB_8888)));
    }

    @Test
    public void rulerScaleFollowsTheTotalTimeAndPositionSnapsToTicks() {
        // 3600 s on 1080 px: 10 s ticks; set before the first draw, applied by it.
        TimeRulerView v = ruler(1080);
        v.setUnitTimeByTotalTime(3600);
        v.setCurSecTime(59);
        // Before the draw the reading is 0; the draw then applies 10 s ticks and snaps 59 down to
        // 50.
        assertEquals(0, v.getCurSecTime());
        draw(v);
        assertEquals(50, v.getCurSecTime());

        // Too small for one second per tick: 1 s ticks; a whole day needs more than a minute: 60 s.
        v.setUnitTimeByTotalTime(10);
        v.setCurSecTime(59);
        // With 1 s ticks, 59 is kept; with 60 s ticks, 59 snaps to 0 and 125 to 120, rounding down
        // in both cases.
        assertEquals(59, v.getCurSecTime());
        v.setUnitTimeByTotalTime(86400);
        v.setCurSecTime(59);
        assertEquals(0, v.getCurSecTime());
        v.setCurSecTime(125);
        assertEquals(120, v.getCurSecTime());
    }

    @Test
    public void draggingMovesTimeAndNeverBelowZero() {
        TimeRulerView v = ruler(1080);
        v.setUnitTimeByTotalTime(3600);
        draw(v);
        final int[] calls = new int[2];
        v.setonScrollListener(new TimeRulerView.OnScrollListener() {
            public void onScrollStart() { calls[0]++; }
            public void onScrollFinish() { calls[1]++; }
            public void onScrolling() { }
        });
        drag(v, 500, 200);
        // 1080 px for 3600 s is 0.3 px per second, so dragging 300 px left adds 1000 s; dragging
        // 700 px right would take off about 2333 s and stops at 0. Each drag fires exactly one
        // start and one finish.
        assertEquals(1000, v.getCurSecTime());
        drag(v, 200, 900);
        assertEquals(0, v.getCurSecTime());
        assertEquals(2, calls[0]);
        assertEquals(2, calls[1]);
    }

    static void drag(android.view.View v, float fromX, float toX) {
        long t = android.os.SystemClock.uptimeMillis();
        // A down event at fromX, four moves at quarter steps, then an up event at toX, 10 ms
        // apart: 500 to 200 moves through 425, 350, 275 and 200, with y fixed at 50.
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, fromX, 50, 0));
        for (int i = 1; i <= 4; i++)
            v.dispatchTouchEvent(MotionEvent.obtain(t, t + 10 * i, MotionEvent.ACTION_MOVE, fromX + (toX - fromX) * i / 4, 50, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, toX, 50, 0));
    }
}
