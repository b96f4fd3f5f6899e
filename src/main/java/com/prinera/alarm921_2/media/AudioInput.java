package com.prinera.alarm921_2.media;

import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;

/**
 * Microphone input handed to the native layer at Init: it records 8 kHz mono 16-bit PCM for the
 * talk-back to a device while the native side has speaking switched on.
 */
public class AudioInput {
	private final int m_BufSize;
	private AudioRecord m_Record = null;

	public AudioInput(int BufSize)
	{
		m_BufSize = BufSize;
	}

	public synchronized void Start()
	{
		// A second Start while recording does nothing.
		if(m_Record != null)
			return;
		int Min = AudioRecord.getMinBufferSize(8000, AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT);
		m_Record = new AudioRecord(MediaRecorder.AudioSource.MIC, 8000, AudioFormat.CHANNEL_IN_MONO,
				AudioFormat.ENCODING_PCM_16BIT, Math.max(Min, m_BufSize));
		m_Record.startRecording();
	}

	public synchronized void Stop()
	{
		// Stop without a running recorder does nothing, and after Stop a later Start builds a new
		// one.
		if(m_Record == null)
			return;
		m_Record.stop();
		// A released AudioRecord cannot be started again, so the reference is dropped.
		m_Record.release();
		m_Record = null;
	}
}
