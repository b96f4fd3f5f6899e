package com.prinera.alarm921_2.ui.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.widget.Button;

/*
 * e.g. XML
 * <com.prinera.alarm921_2.ui.widget.verificationCodeButton 
    	  doingTickText="@string/bnt_verificationTicking" 
    	  endTickText="@string/bnt_doing_verification" 
    	  android:text="@string/bnt_verification"/> 
 * 
 */

public class verificationCodeButton extends Button
{

	private static final int MSG_TICK = 0;

	public interface TickListener
	{
		void start();

		void tick(int remaining);

		void finish();
	}

	private TickListener mTickListener = null;
	private String mTickingStr; // 正在读秒字符串
	private String mTickEndStr; // 结束读秒时字符串
	/**
	 * This one Message keeps the countdown, and arg2 holds the remaining ms; each tick sends a
	 * copy of it. resumeTick continues from wherever it stopped.
	 */
	private Message mMsg; // 单例消息
	private int mTickMillTime = 0; // 读秒时间
	private int mIntervalMillTime = 0; // 读秒间隔时间
	@SuppressWarnings("unused")
	private CountDownTimer mTimer;

	@SuppressLint("HandlerLeak")
	private Handler mHandler = new Handler()
	{
		public void handleMessage(android.os.Message msg)
		{
			switch (msg.what)
			{
			case MSG_TICK:
				int delayTime;
				// The first pass is recognised by arg2 still being equal to the full time, and
				// disables clicks for the countdown.
				if (msg.arg2 == mTickMillTime)
				{
					// 开始
					if (mTickListener != null)
						mTickListener.start();
					setClickable(false);
				}
				else if (msg.arg2 == 0)
				{
					// 倒计时正常结束的
					if (mTickListener != null)
					mTickListener.finish();
					setClickable(true);
					setText(mTickEndStr); // 结束状态
					break;
				}
				else
				{
					if (mTickListener != null)
					mTickListener.tick(msg.arg2);
					// Shows whole seconds left, for example 59,500 ms shows 59, followed by
					// mTickingStr.
					setText(msg.arg2 / 1000 + "秒" + mTickingStr); // 进行中状态
				}
				// The final step uses the remainder. For example, 5,000 ms at 2,000 ms intervals
				// runs 5,000 → 3,000 → 1,000 → 0, and the last wait is 1,000 ms.
				if (msg.arg2 >= msg.arg1)
				{
					msg.arg2 -= msg.arg1;
					delayTime = msg.arg1;
				}
				else
				{
					delayTime = msg.arg2;
					msg.arg2 = 0;
				}
				mMsg.arg2 = msg.arg2;
				mHandler.sendMessageDelayed(Message.obtain(msg), delayTime);
				break;
			}
		}
	};

	public verificationCodeButton(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		// The attributes are read with no namespace; a missing attribute gives resID 0 and an
		// empty string.
		int resID = attrs.getAttributeResourceValue(null, "doingTickText", 0);
		if (resID > 0)
			mTickingStr = context.getResources().getText(resID).toString();
		else
			mTickingStr = "";
		resID = attrs.getAttributeResourceValue(null, "endTickText", 0);
		if (resID > 0)
			mTickEndStr = context.getResources().getText(resID).toString();
		else
			mTickEndStr = "";
        
		mMsg = new Message();
		mMsg.what = MSG_TICK;
	}

	/**
	 * 
	 * @param tickMillTime
	 *            读秒时间,为0时表示没有倒计时 单位ms
	 * @param intervalMillTime
	 *            检查读秒的时间间隔，大于0时有效，单位ms
	 * @see (tickMillTime >= intervalMillTime)
	 */
	public void setTick(int tickMillTime, int intervalMillTime)
	{
		// Values that break these rules are ignored, and the previous settings are kept.
		if (tickMillTime > 0 && intervalMillTime > 0
				&& (tickMillTime >= intervalMillTime))
		{
			mTickMillTime = tickMillTime;
			mIntervalMillTime = intervalMillTime;
		}
	}

	/**
	 * 开始tick
	 */
	public void startTick()
	{
		// Removes any pending tick before sending a copy of the shared message, so only one tick
		// is queued.
		mHandler.removeMessages(MSG_TICK);
		if ((mTickMillTime > 0) && (mIntervalMillTime > 0)
				&& (mTickMillTime >= mIntervalMillTime))
		{
			mMsg.arg1 = mIntervalMillTime;
			mMsg.arg2 = mTickMillTime;
			mHandler.sendMessage(Message.obtain(mMsg));
		}
	}

	/**
	 * 中断读秒
	 */
	public void pauseTick()
	{
		mHandler.removeMessages(MSG_TICK);
	}

	/**
	 * 继续读秒
	 */
	public void resumeTick()
	{
		mHandler.sendMessage(Message.obtain(mMsg));
	}

}
