/* Stand-in for the AMap 2D map SDK's BitmapDescriptor: an icon for markers. */
package com.amap.api.maps2d.model;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;

/** An icon drawn from a drawable resource, decoded on first use. */
public final class BitmapDescriptor {
	private final int mResId;
	private Bitmap mBitmap;
	private boolean mTried;
	private boolean mRecycled;

	BitmapDescriptor(int resId) {
		mResId = resId;
	}

	/**
	 * The icon's bitmap (used by the map view to draw it), or null if the resource cannot be
	 * drawn or the descriptor has been recycled.
	 */
	public Bitmap getBitmap(Context context) {
		if (mRecycled) {
			return null;
		}
		if (!mTried) {
			mTried = true;
			mBitmap = decode(context.getResources(), mResId);
		}
		return mBitmap;
	}

	/** Frees the bitmap; markers still using it are drawn as plain pins. */
	public void recycle() {
		mRecycled = true;
		if (mBitmap != null) {
			mBitmap.recycle();
			mBitmap = null;
		}
	}

	private static Bitmap decode(Resources res, int resId) {
		try {
			Bitmap bitmap = BitmapFactory.decodeResource(res, resId);
			if (bitmap != null) {
				return bitmap;
			}
			Drawable d = res.getDrawable(resId, null);
			int w = Math.max(1, d.getIntrinsicWidth());
			int h = Math.max(1, d.getIntrinsicHeight());
			bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
			d.setBounds(0, 0, w, h);
			d.draw(new Canvas(bitmap));
			return bitmap;
		} catch (Resources.NotFoundException e) {
			return null;
		}
	}
}
