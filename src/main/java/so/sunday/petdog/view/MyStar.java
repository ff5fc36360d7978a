package so.sunday.petdog.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.LinearLayout;

import so.sunday.petdog.R;

/**
 * A row of five stars showing a whole-number rating (a shop's star value): the first
 * {@link #setRating(int)} stars are lit, the rest dimmed. Display only.
 */
public class MyStar extends LinearLayout {

	private static final int STAR_COUNT = 5;

	private final ImageView[] mStars = new ImageView[STAR_COUNT];

	public MyStar(Context context) {
		super(context);
		init(context);
	}

	public MyStar(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	private void init(Context context) {
		setOrientation(HORIZONTAL);
		int gap = (int) (2 * context.getResources().getDisplayMetrics().density);
		for (int i = 0; i < STAR_COUNT; i++) {
			mStars[i] = new ImageView(context);
			LayoutParams lp = new LayoutParams(LayoutParams.WRAP_CONTENT,
					LayoutParams.WRAP_CONTENT);
			if (i > 0) {
				lp.leftMargin = gap;
			}
			addView(mStars[i], lp);
		}
		setRating(0);
	}

	/**
	 * Lights the first {@code rating} stars; values outside 0..5 are clamped.
	 */
	public void setRating(int rating) {
		for (int i = 0; i < STAR_COUNT; i++) {
			mStars[i].setImageResource(i < rating ? R.drawable.find_business_star_6_ic_down
					: R.drawable.find_business_star_7_ic_up);
		}
	}
}
