/*
 * Draws a scrollable time ruler in which each step of unitMarginX pixels stands for unitTime
 * seconds, and the red centre marker shows the current second. The pixel offset mScrolledX is the
 * only position state: drags move it, setCurSecTime sets it, and onDraw turns it into ticks,
 * labels and frame shading. Unit and position requests made before the first draw, while the width
 * is still unknown, are stored and applied there.
 */
package com.prinera.alarm921_2.ui.sykj.HistoryVideo;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.List;

public class TimeRulerView extends View {

	private static final int ONE_MINUTE = 60;

	/**
	 * Parallel tables indexed together: entry i gives the seconds per unit step, then the
	 * short-tick and long-tick intervals that go with it.
	 */
	private static final int UNIT_TIMES[] = new int[] { 1, 10, 30, ONE_MINUTE };
	private static final int UNIT_SHORT_TIMES[] = new int[] { 10, ONE_MINUTE, ONE_MINUTE * 5,
			ONE_MINUTE * 10 };
	private static final int UNIT_LONG_TIMES[] = new int[] { ONE_MINUTE, ONE_MINUTE * 5,
			ONE_MINUTE * 30, ONE_MINUTE * 60 };

	final int marginLeft = 0;
	final int marginRight = 0;
	final int unitMarginX = 3;

	int unitWidth = 2;

	int unitTime = ONE_MINUTE;

	int shortUnitTime = unitTime * 10;
	int longUnitTime = shortUnitTime * 6;

	private int mScrolledX = 0;
	private int mViewWidth = 0;
	private int mViewHeight = 0;

	private int mNeedSetUnitTimeByTotal;
	private int mNeedSetCurSecTime = 0;

	private GestureDetector mGestureDetector;

	private List<TimeFrame> mTimeFrames;
	private OnScrollListener mOnScrollListener;

	private GestureDetector.SimpleOnGestureListener mSimpleOnGestureListener = new GestureDetector.SimpleOnGestureListener() {

		@Override
		public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
			// distanceX is the previous finger x minus the current one, so dragging left raises
			// the offset toward later times; the offset is clamped at 0.
			if (mScrolledX + distanceX > 0) {
				mScrolledX += distanceX;
			} else {
				mScrolledX = 0;
			}
			invalidate();

			return true;
		}

	};

	public TimeRulerView(Context context, AttributeSet attrs) {
		super(context, attrs);

		mPaint = new Paint();
		paintText = new Paint(Paint.ANTI_ALIAS_FLAG);
		paintText.setTextSize(24);

		mGestureDetector = new GestureDetector(context, mSimpleOnGestureListener);

		setBackgroundColor(Color.BLACK);
	}

	/**
	 * Picks the smallest table unit not below the seconds per step needed to fit totalTimeSec
	 * across the width. For example, 3600 s on 300 px gives 3600*3/300 = 36, so the unit is 60,
	 * short 600 and long 3600. Totals that need more than 60 s per step use the last entry.
	 */
	public void setUnitTimeByTotalTime(int totalTimeSec) {
		if (mViewWidth > 0) {
			int unitTime = totalTimeSec * unitMarginX / mViewWidth;
			for (int i = 0; i < UNIT_TIMES.length; ++i) {
				if (unitTime <= UNIT_TIMES[i]) {
					this.unitTime = UNIT_TIMES[i];
					this.shortUnitTime = UNIT_SHORT_TIMES[i];
					this.longUnitTime = UNIT_LONG_TIMES[i];
					return;
				}
			}

			this.unitTime = UNIT_TIMES[UNIT_TIMES.length - 1];
			this.shortUnitTime = UNIT_SHORT_TIMES[UNIT_TIMES.length - 1];
			this.longUnitTime = UNIT_LONG_TIMES[UNIT_TIMES.length - 1];
		} else {
			mNeedSetUnitTimeByTotal = totalTimeSec;
		}
	}

	final Paint mPaint;
	Paint paintText;

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);

		if (mViewWidth == 0) {
			mViewWidth = getWidth() - marginLeft - marginRight;
			mViewHeight = getHeight();

			// Unit time must be set before the position, since setCurSecTime divides by unitTime.
			// Without a stored total the one-minute defaults stay.
			if (mNeedSetUnitTimeByTotal > 0)
				setUnitTimeByTotalTime(mNeedSetUnitTimeByTotal);
			setCurSecTime(mNeedSetCurSecTime);
		}

		int unitNum = mViewWidth / unitMarginX;
		int startUnitIndex = mScrolledX / unitMarginX;

		int middleUnitIndex = unitNum / 2;

		// Screen step i shows time (startUnitIndex + i - middleUnitIndex) * unitTime, so the
		// centre step shows startUnitIndex * unitTime. For example, 300 px gives 100 steps with
		// the middle at 50, and an offset of 30 px puts unit 10 at the centre.
		for (int i = 0, j = startUnitIndex; i < unitNum; ++i, ++j) {
			int realStartUnitIndex = j - middleUnitIndex;
			// Steps left of time 0 stay blank, so at offset 0 the ruler starts at the centre.
			if (realStartUnitIndex < 0) {
				continue;
			}

			int secTime = realStartUnitIndex * unitTime;

			// Long ticks span half the height and carry a label, short ticks span a quarter, and
			// other steps get no line.
			if ((realStartUnitIndex * unitTime) % longUnitTime == 0) {
				drawLine(canvas, 0xFFFFFFFF, i * unitMarginX + marginLeft, mViewHeight / 2);
				drawTimeText(canvas, 0XFFFFFFFF, secTime, i * unitMarginX + marginLeft,
						mViewHeight / 2 / 2 - 2);
			} else if ((realStartUnitIndex * unitTime) % shortUnitTime == 0) {
				drawLine(canvas, 0xFFFFFFFF, i * unitMarginX + marginLeft, mViewHeight / 2 / 2);
			}

			boolean isNeedDrawValidBackground = isValidTimeFrames(secTime);
			if (isNeedDrawValidBackground) {
				drawValidTimeFrameBackground(canvas, 0xAA004E00, i * unitMarginX + marginLeft,
						mViewHeight / 2 + 10);
			}
		}

		int middleX = middleUnitIndex * unitMarginX;

		drawLine(canvas, 0xFFFF0000, middleX, mViewHeight / 2 + 20);

		int curSecTime = startUnitIndex * unitTime;
		drawTimeText(canvas, 0XFFFF0000, curSecTime, middleX, mViewHeight / 2 - 20);
	}

	private void drawValidTimeFrameBackground(Canvas canvas, int color, int startX, int height) {
		mPaint.setColor(color);
		int startY = (mViewHeight - height) / 2;
		canvas.drawRect(startX, startY, startX + unitMarginX, mViewHeight - startY, mPaint);
	}

	private boolean isValidTimeFrames(int secTime) {
		boolean result = false;

		if (mTimeFrames != null) {
			for (TimeFrame f : mTimeFrames) {
				// Both frame ends are inclusive, and the first matching frame ends the scan.
				if (secTime >= f.StartSecTime && secTime <= f.EndSecTime) {
					result = true;
					break;
				}
			}
		}

		return result;
	}

	private void drawTimeText(Canvas canvas, int color, int secTime, int startX, int startY) {
		paintText.setColor(color);

		String drawText = getTimeDrawText(secTime);
		Rect bounds = new Rect();
		paintText.getTextBounds(drawText, 0, drawText.length(), bounds);

		// Centres the text horizontally on startX and lifts it by half its height from startY,
		// which drawText treats as the baseline.
		canvas.drawText(drawText, startX - bounds.width() / 2, startY - bounds.height() / 2,
				paintText);
	}

	private String getTimeDrawText(int secTime) {
		// With all fields cleared, the lenient Calendar rolls excess seconds into minutes and
		// hours, so 3725 formats as 01:02:05. Values of a day or more wrap the hour past 23.
		Calendar cal = Calendar.getInstance();
		cal.clear();
		cal.set(Calendar.SECOND, secTime);

		SimpleDateFormat timeFormat = new SimpleDateFormat("HH:mm:ss");
		return timeFormat.format(cal.getTime());
	}

	private void drawLine(Canvas canvas, int color, int startX, int length) {
		mPaint.setColor(color);

		// Centres a bar of the given length vertically: it runs from startY to mViewHeight -
		// startY and is unitWidth pixels wide.
		int startY = (mViewHeight - length) / 2;
		canvas.drawRect(startX, startY, startX + unitWidth, mViewHeight - startY, mPaint);

		System.out.println("drawLine:" + startX + "," + startY);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Every event goes to the gesture detector first, and returning true keeps move and up
		// events coming after a down.
		mGestureDetector.onTouchEvent(event);

		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			if (mOnScrollListener != null) {
				mOnScrollListener.onScrollStart();
			}
			break;
		case MotionEvent.ACTION_UP:
			if (mOnScrollListener != null) {
				mOnScrollListener.onScrollFinish();
			}
			break;
		}

		return true;
	}

	public void setCurSecTime(int secTimes) {
		if (mViewWidth != 0) {
			// Integer division snaps to whole units before converting to pixels. For example, 125
			// s at unit 60 gives 2 units, or 6 px, so getCurSecTime then returns 120.
			int scrolledX = secTimes / unitTime * unitMarginX;
			if (mScrolledX != scrolledX) {
				mScrolledX = scrolledX;
				invalidate();
			}
		} else {
			mNeedSetCurSecTime = secTimes;
		}
	}

	public void setValidTimeFrames(List<TimeFrame> frames) {
		mTimeFrames = frames;
		invalidate();
	}

	public void setonScrollListener(OnScrollListener l) {
		this.mOnScrollListener = l;
	}

	public int getCurSecTime() {
		// Inverse of setCurSecTime and the value labelled at the centre marker, truncated to whole
		// units.
		return (mScrolledX / unitMarginX) * unitTime;
	}

	public static class TimeFrame {
		public final int StartSecTime;
		public final int EndSecTime;

		public TimeFrame(int startSecTime, int endSecTime) {
			this.StartSecTime = startSecTime;
			this.EndSecTime = endSecTime;
		}
	}

	public static interface OnScrollListener {
		public void onScrollStart();

		public void onScrollFinish();

		public void onScrolling();
	}

}
