package com.prinera.alarm921_2.media;

import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;

/**
 * Speaker output handed to the native layer at Init: it plays the 8 kHz mono 16-bit PCM that a
 * device sends while the native side has listening switched on.
 */
public class AudioOutput {
	private final int m_BufSize;
	private AudioTrack m_Track = null;

	public AudioOutput(int BufSize)
	{
		m_BufSize = BufSize;
	}

	public synchronized void Start()
	{
		// A second Start while playing does nothing.
		if(m_Track != null)
			return;
		int Min = AudioTrack.getMinBufferSize(8000, AudioFormat.CHANNEL_OUT_MONO, AudioFormat.ENCODING_PCM_16BIT);
		m_Track = new AudioTrack(AudioManager.STREAM_MUSIC, 8000, AudioFormat.CHANNEL_OUT_MONO,
				AudioFormat.ENCODING_PCM_16BIT, Math.max(Min, m_BufSize), AudioTrack.MODE_STREAM);
		m_Track.play();
	}

	public synchronized void Stop()
	{
		// Stop without a running track does nothing, and a later Start builds a new one.
		if(m_Track == null)
			return;
		m_Track.stop();
		// A released AudioTrack cannot be played again, so the reference is dropped.
		m_Track.release();
		m_Track = null;
	}
}
