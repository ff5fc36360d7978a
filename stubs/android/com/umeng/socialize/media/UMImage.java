/* Stand-in for the Umeng social SDK's UMImage: the image attached to a share. */
package com.umeng.socialize.media;

import android.content.Context;

import java.io.File;

/**
 * An image to share: either a drawable resource or a local file.
 */
public class UMImage {
	private final int mResId;
	private final File mFile;

	public UMImage(Context context, int resId) {
		mResId = resId;
		mFile = null;
	}

	public UMImage(Context context, File file) {
		mResId = 0;
		mFile = file;
	}

	/** The drawable resource id, or 0 when the image is a file. */
	public int getResId() {
		return mResId;
	}

	/** The local file, or null when the image is a resource. */
	public File getFile() {
		return mFile;
	}

	@Override
	public String toString() {
		return mFile != null ? mFile.getPath() : "res:" + mResId;
	}
}
