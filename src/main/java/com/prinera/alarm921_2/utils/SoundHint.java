/*
 * Plays alert sounds from a fixed list of raw resources through one shared static SoundPool, and
 * can stop the last one started. InitSound must run before PlayHint, which uses the pool it
 * creates.
 */
package com.prinera.alarm921_2.utils;

import android.content.Context;
import android.media.AudioManager;
import android.media.SoundPool;

import com.prinera.alarm921_2.R;

public class SoundHint 
{
	private static int m_streamID;
	/**
	 * The array index is the hint code PlayHint accepts, and SoundIDs holds the matching pool IDs
	 * at the same positions.
	 */
	private static final int[] ResIDs = {R.raw.alarm,R.raw.help,R.raw.firealarm,R.raw.d,R.raw.dd,R.raw.dingdong,R.raw.remote_call,R.raw.ddd,R.raw.d1,R.raw.ddd1};
	private static int[] SoundIDs = new int[ResIDs.length];
    private static SoundPool soundPool = null;		
    public static void InitSound(Context context) {
        if(soundPool == null) {
        	//新建SoundPool对象
            soundPool = new SoundPool(1, AudioManager.STREAM_MUSIC, 0);    
            for(int i = 0;i < ResIDs.length;i++) {
            	SoundIDs[i] = soundPool.load(context, ResIDs[i], 1);
            }
            
        }
    }
    
    public static void PlayHint(int HintCode) {
		if((HintCode >= 0) && (HintCode < SoundIDs.length)) {
	    	System.out.println("play...sound hint");
	    	// Loop count 0 plays once; code 0 repeats 15 times (16 plays) and code 1 repeats 10
	    	// times.
	    	int PlayTimes = 0;
	    	if (HintCode == 0) {			// 外部报警，循环15次
	    		PlayTimes = 15;
	    	} else if (HintCode == 1) {		// 求助报警，循环10次 
	    		PlayTimes = 10;
	    	}
	    	m_streamID = soundPool.play(SoundIDs[HintCode],1,1,1,PlayTimes,1);
	    	// A zero ID means playback failed, and StopHint then does nothing because it needs a
	    	// positive ID.
	    	if(m_streamID == 0) {
	    		System.out.println("soundpool play return 0...");
	    	}
		}
    }
    
    public static void StopHint() {
    	if(m_streamID > 0) {
    		soundPool.stop(m_streamID);
    		m_streamID = 0;
    	}
    }    
}
