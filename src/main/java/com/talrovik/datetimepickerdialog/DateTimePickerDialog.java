/*
 * A dialog of five WheelViews, each fed by a NumericAdapter over a number range. A wheel's index
 * is its value minus the range start, so the constructor turns each wheel to the start time by
 * subtraction and onClick converts back by addition. The dialog listens to the year and month
 * wheels and resizes the day adapter through setMax, which notifies the observers that WheelView
 * registered. A tap on any wheel turns that wheel to the tapped item.
 */
package com.talrovik.datetimepickerdialog;

import android.app.Dialog;
import android.content.Context;
import android.database.DataSetObserver;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;

import com.example.demo.R;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

/**
 * Picks a date and time on year, month, day, hour and minute wheels. The day wheel always holds
 * the days of the chosen month, so 31 becomes 30 when April is chosen. Confirm hands the chosen
 * time to the listener and closes; cancel only closes.
 */
public class DateTimePickerDialog extends Dialog implements View.OnClickListener, OnWheelChangedListener, OnWheelClickedListener {
	/**
	 * Year index 0 is this year; a start time outside START_YEAR to END_YEAR gives an index below
	 * 0 or above 99.
	 */
	public static final int START_YEAR = 2000;
	public static final int END_YEAR = 2099;
	/** Wheels shown: year to minute, or (any other type) the date only. */
	public static final int TYPE_DATE_TIME = 0;

	public interface TimeSelectListenner {
		/** month is 1 to 12. */
		void onTimeSelected(int year, int month, int day, int hour, int minute);
	}

	private final TimeSelectListenner mListener;
	private final WheelView mWheelYear;
	private final WheelView mWheelMonth;
	private final WheelView mWheelDay;
	private final WheelView mWheelHour;
	private final WheelView mWheelMinute;
	private final NumericAdapter mDayAdapter;

	/**
	 * @param initTime "yyyy-MM-dd HH:mm" to start on; empty (or unreadable) starts on the present
	 *            time.
	 */
	public DateTimePickerDialog(Context context, String title, String confirm, String cancel, int type,
			boolean cancelOnTouchOutside, String initTime, TimeSelectListenner l) {
		super(context);
		mListener = l;
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.dtpd_common_date_dialog);
		setCanceledOnTouchOutside(cancelOnTouchOutside);

		((TextView) findViewById(R.id.alertTitleView)).setText(title);
		TextView positive = (TextView) findViewById(R.id.positiveButton);
		positive.setText(confirm);
		positive.setOnClickListener(this);
		TextView negative = (TextView) findViewById(R.id.negativeButton);
		negative.setText(cancel);
		negative.setOnClickListener(this);

		Calendar c = Calendar.getInstance();
		// null or empty keeps the present time from Calendar.getInstance.
		if (initTime != null && initTime.length() > 0) {
			try {
				c.setTime(new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.US).parse(initTime));
			} catch (ParseException e) {
				c = Calendar.getInstance();
			}
		}

		mWheelYear = initWheel(R.id.wheelYear2, new NumericAdapter(context, START_YEAR, END_YEAR, R.string.year),
				c.get(Calendar.YEAR) - START_YEAR);
		// Calendar.MONTH is 0 to 11, so it is already the index on a 1 to 12 wheel.
		mWheelMonth = initWheel(R.id.wheelMonth2, new NumericAdapter(context, 1, 12, R.string.month),
				c.get(Calendar.MONTH));
		// Sized to the start month; for example, a February start in a non-leap year gives 28
		// rows.
		mDayAdapter = new NumericAdapter(context, 1, c.getActualMaximum(Calendar.DAY_OF_MONTH), R.string.day);
		mWheelDay = initWheel(R.id.wheelDay2, mDayAdapter, c.get(Calendar.DAY_OF_MONTH) - 1);
		mWheelHour = initWheel(R.id.wheelhour, new NumericAdapter(context, 0, 23, R.string.hour),
				c.get(Calendar.HOUR_OF_DAY));
		mWheelMinute = initWheel(R.id.wheelminute, new NumericAdapter(context, 0, 59, R.string.minute),
				c.get(Calendar.MINUTE));
		// Hour and minute wrap past their ends; year, month and day stop.
		mWheelHour.setCyclic(true);
		mWheelMinute.setCyclic(true);
		// Hidden wheels keep their values, and onClick still reports them.
		if (type != TYPE_DATE_TIME) {
			mWheelHour.setVisibility(View.GONE);
			mWheelMinute.setVisibility(View.GONE);
		}
		// Only year and month change the number of days, so only they get this listener.
		mWheelYear.addChangingListener(this);
		mWheelMonth.addChangingListener(this);
	}

	private WheelView initWheel(int id, NumericAdapter adapter, int current) {
		WheelView w = (WheelView) findViewById(id);
		w.setViewAdapter(adapter);
		w.setCurrentItem(current);
		w.addClickingListener(this);
		return w;
	}

	/** A new year or month gives the day wheel that month's days. */
	@Override
	public void onChanged(WheelView wheel, int oldValue, int newValue) {
		Calendar c = Calendar.getInstance();
		// clear drops the time of day, and day 1 is always valid; e.g. year index 1 and month
		// index 1 give February 2001, with 28 days.
		c.clear();
		c.set(START_YEAR + mWheelYear.getCurrentItem(), mWheelMonth.getCurrentItem(), 1);
		mDayAdapter.setMax(c.getActualMaximum(Calendar.DAY_OF_MONTH));
	}

	/** A tapped item turns its wheel to it. */
	@Override
	public void onItemClicked(WheelView wheel, int itemIndex) {
		wheel.setCurrentItem(itemIndex);
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.positiveButton && mListener != null) {
			// Indices back to values: year + 2000, month + 1, day + 1; hour and minute indices
			// equal their values.
			mListener.onTimeSelected(START_YEAR + mWheelYear.getCurrentItem(), mWheelMonth.getCurrentItem() + 1,
					mWheelDay.getCurrentItem() + 1, mWheelHour.getCurrentItem(), mWheelMinute.getCurrentItem());
		}
		// Either button closes the dialog; confirm with no listener just closes it.
		dismiss();
	}

	/** The numbers min to max, each followed by its unit, in rows of layout dtpd_wheel_text. */
	private static class NumericAdapter implements WheelViewAdapter {
		private final Context mContext;
		private final int mMin;
		private int mMax;
		private final String mUnit;
		private final List<DataSetObserver> mObservers = new ArrayList<DataSetObserver>();

		NumericAdapter(Context ctx, int min, int max, int unitRes) {
			mContext = ctx;
			mMin = min;
			mMax = max;
			mUnit = ctx.getString(unitRes);
		}

		void setMax(int max) {
			// An unchanged maximum notifies no one, so the wheel is not rebuilt needlessly.
			if (mMax != max) {
				mMax = max;
				// Iterates over a copy so that an observer that unregisters inside onChanged
				// doesn't break the loop.
				for (DataSetObserver o : new ArrayList<DataSetObserver>(mObservers))
					o.onChanged();
			}
		}

		private View row(View convertView, ViewGroup parent, String text) {
			// Reuses the recycled row when the wheel passes one; otherwise inflates a new row.
			View row = convertView != null ? convertView
					: LayoutInflater.from(mContext).inflate(R.layout.dtpd_wheel_text, parent, false);
			((TextView) row.findViewById(R.id.wheel_text)).setText(text);
			return row;
		}

		@Override
		public View getItem(int index, View convertView, ViewGroup parent) {
			// Values below 10 get a leading zero, e.g. the minute wheel's index 5 shows "05"
			// followed by the unit.
			int value = mMin + index;
			return row(convertView, parent, (value < 10 ? "0" : "") + value + mUnit);
		}

		@Override
		public View getEmptyItem(View convertView, ViewGroup parent) {
			return row(convertView, parent, "");
		}

		@Override
		public int getItemsCount() {
			// Both ends count, e.g. 1 to 31 gives 31 rows.
			return mMax - mMin + 1;
		}

		@Override
		public void registerDataSetObserver(DataSetObserver observer) {
			mObservers.add(observer);
		}

		@Override
		public void unregisterDataSetObserver(DataSetObserver observer) {
			mObservers.remove(observer);
		}
	}
}
