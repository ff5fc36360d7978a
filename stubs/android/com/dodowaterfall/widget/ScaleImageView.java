/*
 * Stand-in for the waterfall sample's ScaleImageView (com.dodowaterfall.widget): an ImageView
 * that is as tall as its width times the image's height/width ratio, so a card has its size
 * before the bitmap arrives.
 */
package com.dodowaterfall.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * ImageView keeping the width:height ratio set with setImageWidth/setImageHeight; without both
 * it measures as a plain ImageView.
 */
public class ScaleImageView extends ImageView {
	private int mImageWidth;
	private int mImageHeight;

	public ScaleImageView(Context context) {
		super(context);
	}

	public ScaleImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public ScaleImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	/** Width of the image in pixels (its ratio counts, not its size). */
	public void setImageWidth(int width) {
		if (width != mImageWidth) {
			mImageWidth = width;
			requestLayout();
		}
	}

	/** Height of the image in pixels. */
	public void setImageHeight(int height) {
		if (height != mImageHeight) {
			mImageHeight = height;
			requestLayout();
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int widthMode = MeasureSpec.getMode(widthMeasureSpec);
		if (mImageWidth <= 0 || mImageHeight <= 0 || widthMode == MeasureSpec.UNSPECIFIED) {
			super.onMeasure(widthMeasureSpec, heightMeasureSpec);
			return;
		}
		int width = MeasureSpec.getSize(widthMeasureSpec);
		int height = (int) ((long) width * mImageHeight / mImageWidth);
		setMeasuredDimension(width, height);
	}
}
