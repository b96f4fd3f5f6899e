package com.prinera.alarm921_2.media;

import android.widget.ImageView;

/**
 * Video output handed to the native layer at Init: the ImageView on which the native side shows
 * the device's video (the main screen sets it once its layout is built).
 */
public class VideoOutput {
	private ImageView m_ImageView;

	public VideoOutput(ImageView Iv)
	{
		m_ImageView = Iv;
	}

	/**
	 * The view is replaced under the object's lock, which other readers of m_ImageView must hold
	 * to see the change.
	 */
	public synchronized void setImageView(ImageView Iv)
	{
		m_ImageView = Iv;
	}
}
