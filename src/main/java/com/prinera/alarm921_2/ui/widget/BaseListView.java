package com.prinera.alarm921_2.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

/**
 * A ListView for use inside a ScrollView: it measures itself as tall as all its rows, so every
 * row shows and the ScrollView does the scrolling.
 */
public class BaseListView extends ListView {

	public BaseListView(Context context) {
		super(context);
	}

	public BaseListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public BaseListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// AT_MOST with a huge height lets ListView measure every row. The value is shifted by 2
		// because a measure spec keeps its mode in the top two bits.
		int expandSpec = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST);
		super.onMeasure(widthMeasureSpec, expandSpec);
	}
}
