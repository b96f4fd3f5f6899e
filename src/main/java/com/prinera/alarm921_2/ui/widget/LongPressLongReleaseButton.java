/*
 * Turns raw touches on a button into debounced press and release events. onTouchEvent only records
 * whether the finger is down. A timer thread polls that flag every 50 ms, timestamps each change,
 * and reports a press once it has lasted over 200 ms and a release once it has lasted over 1 s.
 * Reports are posted to the UI thread, which swaps the background drawable and calls the
 * LLOnClickListener.
 */
package com.prinera.alarm921_2.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.Button;

import com.prinera.alarm921_2.R;

import java.util.Timer;
import java.util.TimerTask;

public class LongPressLongReleaseButton extends Button
{
	public interface LLOnClickListener
	{
		public abstract void OnLongPressed();
		public abstract void OnLongRelease();
	}
	/**
	 * Starts false, so no press is reported until SetClickable(true) is called; releases are
	 * reported either way.
	 */
	private boolean m_IsClickable;
	private LLOnClickListener m_LLOnClickListener = null;
	
	protected boolean m_LastIsClickUp = true;
	protected boolean m_CurIsClickUp = true;
	protected long m_BtnBeginUpTime = 0;
	protected long m_BtnBeginDownTime = 0;
	/**
	 * The state last reported to the listener. Starting as released means the first report can
	 * only be a press, and each state is reported once per change.
	 */
	protected boolean m_CurIsLogClickUp = true;
	protected boolean m_LastIsLogClickUp = true;

	public LongPressLongReleaseButton(Context context)
	{
		this(context, null);
	}

	public LongPressLongReleaseButton(Context context, AttributeSet attrs)
	{
		this(context, attrs, android.R.attr.imageButtonStyle);
	}

	public LongPressLongReleaseButton(Context context, AttributeSet attrs, int defStyle)
	{
		super(context, attrs, defStyle);
		setFocusable(true);
		setLongClickable(true);
		
        m_Timer = new Timer();  
        m_Timer.schedule(m_TimerTask, 0, 50);  		
	}

	public void SetClickable(boolean IsClickable)
	{
		m_IsClickable = IsClickable;
	}
	
	public void SetLLOnClickListener(LLOnClickListener l)
	{
		m_LLOnClickListener = l;
	}

	private TimerTask m_TimerTask = new TimerTask()
	{
        public void run() 
        {  
        	// Timestamps are taken at this poll, not at the touch, so each one is up to 50 ms
        	// after the real event.
        	if (m_LastIsClickUp != m_CurIsClickUp)
        	{
        		m_LastIsClickUp = m_CurIsClickUp;
				if (m_LastIsClickUp)
				{
					m_BtnBeginUpTime = System.nanoTime();
				}
				else
				{
					m_BtnBeginDownTime = System.nanoTime();
				}
        	}
        	
        	long Time = System.nanoTime();
        	if (!m_LastIsClickUp)
        	{
				// 200,000,000 ns is 200 ms. For example, a press first seen at t=0 is reported on
				// the first poll after t=200 ms, around 250 ms.
				if (m_IsClickable && Time - m_BtnBeginDownTime > 200000000)
				{
					m_CurIsLogClickUp = m_LastIsClickUp;
					if (m_LastIsLogClickUp != m_CurIsLogClickUp)
		            {
						System.out.println("Click Down");
						post(new Runnable()
						{
							@Override
							public void run()
							{    
								setBackgroundResource(R.drawable.talk_hover); 
								if (m_LLOnClickListener != null) m_LLOnClickListener.OnLongPressed();
							}   
						});
		            	m_LastIsLogClickUp = m_CurIsLogClickUp;
		            }
				}
        	}
        	else
        	{
				// 1,000,000,000 ns is 1 s. If the finger lifts for less than that and presses
				// again, no release is reported. The new press is not reported either, because the
				// reported state is still down.
				if (Time - m_BtnBeginUpTime > 1000000000)
				{
					m_CurIsLogClickUp = m_LastIsClickUp;
					if (m_LastIsLogClickUp != m_CurIsLogClickUp)
		            {
						System.out.println("Click Up");
						post(new Runnable()
						{
							@Override
							public void run()
							{    
								setBackgroundResource(R.drawable.talk); 
								if (m_LLOnClickListener != null) m_LLOnClickListener.OnLongRelease();
							}   
						});
		            	m_LastIsLogClickUp = m_CurIsLogClickUp;
		            }
				}
        	}
        	
        }	
	};
	
	private Timer m_Timer;
	
	@Override
	protected void onAttachedToWindow()
	{
		super.onAttachedToWindow();
		// The timer cancelled at detach is replaced, so a button shown again polls again.
		if (m_Timer == null)
		{
			m_Timer = new Timer();
			m_Timer.schedule(new TimerTask() { public void run() { m_TimerTask.run(); } }, 0, 50);
		}
	}

	@Override
	protected void onDetachedFromWindow()
	{
		// Ends the timer thread, which would otherwise poll forever and keep this view alive.
		m_Timer.cancel();
		m_Timer = null;
		super.onDetachedFromWindow();
	}

	@Override
	public boolean onTouchEvent(MotionEvent event)
	{

		switch (event.getAction())
		{
		case MotionEvent.ACTION_DOWN:
		{
			m_CurIsClickUp = false;
			break;
		}
		case MotionEvent.ACTION_UP:
		{
			m_CurIsClickUp = true;
			break;
		}
		}

		return super.onTouchEvent(event);
	}
}
