/*
 * Builds a date-and-time picker dialog whose title and button labels come from this app's string
 * resources, passing the caller's listener straight through.
 */
package com.prinera.alarm921_2.utils;

import android.content.Context;

import com.prinera.alarm921_2.R;
import com.talrovik.datetimepickerdialog.DateTimePickerDialog;

public class DateTimePickerCreator
{
	/**
	 * Creates a new dialog on each call; ctx is used for all three label lookups, so it must not
	 * be null.
	 */
	public static DateTimePickerDialog newDateTimePicker(Context ctx,DateTimePickerDialog.TimeSelectListenner l)
	{
		return  new DateTimePickerDialog(ctx,ctx.getString(R.string.choose_time),ctx.getString(R.string.confirm),ctx.getString(R.string.cancel),DateTimePickerDialog.TYPE_DATE_TIME,false,"",l);
	}

}
