/*
 * Clips the ImageView's normal drawing to a path rebuilt on every draw: a circle centred in the
 * view with a radius of half the shorter side, or a rounded rectangle covering the whole view. Any
 * type other than TYPE_CIRCLE gives the rounded rectangle. The attributes are read once, in the
 * constructor.
 */
package so.sunday.petdog.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.ImageView;

import so.sunday.petdog.R;

/**
 * An image view drawn inside a circle (the default, attribute {@code type="circle"}) or a
 * rectangle with rounded corners ({@code type="round"}, radius {@code borderRadius}, default
 * 10dp).
 */
public class RoundImageView extends ImageView {

	private static final int TYPE_CIRCLE = 0;

	private int mType = TYPE_CIRCLE;
	private float mBorderRadius;
	private final Path mClip = new Path();
	private final RectF mRect = new RectF();

	public RoundImageView(Context context) {
		this(context, null);
	}

	public RoundImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		// The 10dp default is converted to pixels before the attributes are read, so a
		// borderRadius attribute replaces it and its absence keeps it; at density 2 that is 20px.
		mBorderRadius = 10 * context.getResources().getDisplayMetrics().density;
		if (attrs != null) {
			TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.RoundImageView);
			mType = a.getInt(R.styleable.RoundImageView_type, TYPE_CIRCLE);
			mBorderRadius = a.getDimension(R.styleable.RoundImageView_borderRadius, mBorderRadius);
			a.recycle();
		}
	}

	@Override
	protected void onDraw(Canvas canvas) {
		int w = getWidth();
		int h = getHeight();
		mClip.reset();
		if (mType == TYPE_CIRCLE) {
			// For a 200x100 view this gives centre (100, 50) and radius 50, so the sides of the
			// wider dimension are cut away.
			mClip.addCircle(w / 2f, h / 2f, Math.min(w, h) / 2f, Path.Direction.CW);
		} else {
			mRect.set(0, 0, w, h);
			mClip.addRoundRect(mRect, mBorderRadius, mBorderRadius, Path.Direction.CW);
		}
		// Saving and restoring around the clip keeps it from reaching whatever draws on the canvas
		// after this view.
		int save = canvas.save();
		canvas.clipPath(mClip);
		super.onDraw(canvas);
		canvas.restoreToCount(save);
	}
}
