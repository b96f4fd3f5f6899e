/*
 * Scrolls the view's text upward, like a credits roll, by moving the scroll offset a fraction of a
 * row on each run. startScroll splits the text into lines and posts this Runnable. run then
 * reposts itself every 50 ms until stopScroll sets the stop flag. Once the offset passes the
 * height of all wrapped rows, it jumps back below the view and starts over.
 */
package com.prinera.alarm921_2.ui.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.WindowManager;
import android.widget.TextView;

/*
 * 实现原理  setText，然后调用startScroll/startFor0/stopScroll
 */
public class MarqueeText extends TextView implements Runnable{

	public MarqueeText(Context context) {
		super(context);
	}

	public MarqueeText(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public MarqueeText(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	private boolean isStop = false;// 停止标志
	private int textWidth;// 文本宽度
	private boolean isMeasure = false;// 是否已经测量过，如果不加此控制，每走一下，都会得到文本宽度
	private int step = 1;// 步长，也可以理解为速度
	private int scrollCount = 0;
	private String[] m_StrRows = null;
	private int m_RowScrollIndex = 0;
	private int m_totalRowCount = 0;

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (!isMeasure) { // 文本宽度只需要获取一次就可以了
			getTextWidth();
			isMeasure = true;
		}
	}

	private void getTextWidth() {
		Paint paint = this.getPaint();
		String str = this.getText().toString();
		textWidth = (int) paint.measureText(str);
	}
	
	private int currentScrollY;// 当前滚动的位置

	@Override
	public void run() {
		scrollCount++;
		scrollTo(0, currentScrollY);
		int H = getHeight();
        
		Paint paint = getPaint();
		if ( m_totalRowCount == 0 )
		{
			// The row count is measured once per text; startScroll resets it for new text.
			calcTotalRowCount();
		}

		Paint.FontMetrics fm = paint.getFontMetrics();
		double rowHeight = Math.ceil(fm.descent - fm.ascent);
		double textHeight = rowHeight*m_totalRowCount;
		
		// The offset grows by rowHeight/34 per tick, so one row takes 34 ticks, about 1.7 s at 50
		// ms each. The scrollTo above applies the offset computed in the previous run.
		currentScrollY = (int) (scrollCount*rowHeight/34);
		step = step == 0 ? 1 : step;
		if (!isStop) {// 如果没有停止
			if (getScrollY() >= textHeight) {//走完了
				// Example: H=340 and rowHeight=20 give scrollCount -578, whose offset -578*20/34
				// is -340, one view height below the top, so the text comes in again from the
				// bottom.
				scrollCount = -H*34/(int)rowHeight;
				postDelayed(this, 100);
				scrollTo(0, -H*2);
			} else {
				int i = 1000/((int)rowHeight/2);
				postDelayed(this, 50);
			}
		}
	}

	/**
	 * 通过设置停止标志，停止滚动
	 */
	public void stopScroll() {
		isStop = true;
	}
	public void calcTotalRowCount()
	{
		Paint paint = getPaint();
		int W = getWidth();
		for ( String s : m_StrRows )
		{
			int TW = (int) paint.measureText(s);
			// Each line counts as its pixel width divided by the view width, plus one, in rows.
			// For example, 650 px in a 300 px view counts 3, and an empty line counts 1.
			int row = TW/W+1;
			m_totalRowCount += row;
		}
	}

	/**
	 * 开始滚动
	 */
	public void startScroll() {
		isStop = false;
		this.removeCallbacks(this);
		String StrText = this.getText().toString();
		// Lines are split on CRLF first, and on LF only when that gives a single piece.
		m_StrRows = StrText.split("\r\n");
		if(m_StrRows.length == 1){
			m_StrRows = StrText.split("\n");
		}
		m_totalRowCount = 0;
		WindowManager wm = (WindowManager)getContext().getSystemService(Context.WINDOW_SERVICE);
		DisplayMetrics metric = new DisplayMetrics();
		wm.getDefaultDisplay().getMetrics(metric);   
		int heightPixels = metric.heightPixels;
		
		this.setText(StrText);
		this.post(this);
	}
	
	public void startScroll(int Delay) {
		isStop = false;
		// Rows not yet split by startScroll are taken from the current text.
		if (m_StrRows == null)
			m_StrRows = this.getText().toString().split("\r?\n");
		this.removeCallbacks(this);
		this.postDelayed(this, Delay);
	}

	/**
	 * 从=====【0：0】开始，一直滚动，不断在 run 中重复执行着
	 */
	public void startFor0() {
		currentScrollY = 0;
		startScroll();
	}

}
