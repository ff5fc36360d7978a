/*
 * Stand-in for xUtils' BitmapUtils (com.lidroid.xutils): loads an image from a uri into an
 * ImageView by handing on to Universal Image Loader, initialised with its default configuration
 * when nothing has initialised it yet.
 */
package com.lidroid.xutils;

import android.content.Context;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

/**
 * Asynchronous image display through the shared ImageLoader.
 */
public class BitmapUtils {
	private final ImageLoader mLoader = ImageLoader.getInstance();

	public BitmapUtils(Context context) {
		synchronized (ImageLoader.class) {
			if (!mLoader.isInited()) {
				mLoader.init(ImageLoaderConfiguration.createDefault(context.getApplicationContext()));
			}
		}
	}

	/** Loads the uri into the view (asynchronously). */
	public void display(ImageView container, String uri) {
		mLoader.displayImage(uri, container);
	}
}
