/*
 * Two values carry the scroll state: mCurrentItem, the item in the band, and mScrollOffset, a
 * pixel remainder below one item height. Drags call doScroll directly; on release a Scroller fling
 * or justify takes over, and computeScroll feeds each scroller step into the same doScroll until
 * justify's settle lands on an item. ACTION_DOWN must call startScrolling first, because
 * computeScroll does nothing while mScrolling is false.
 */
package so.sunday.petdog.date;

import java.util.ArrayList;
import java.util.List;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.Scroller;

/**
 * A vertical wheel picker: shows the items of a {@link WheelAdapter} stacked, the current one in
 * the middle band. Dragging or flinging turns the wheel, which then settles on the nearest item.
 * Changing listeners hear every change of the current item, scrolling listeners the start and
 * end of each turn.
 */
public class WheelView extends View {

	private static final int DEFAULT_VISIBLE_ITEMS = 5;
	private static final int SELECTED_COLOR = 0xFFF08A24;
	private static final int ITEM_COLOR = 0xFF333333;
	private static final int LINE_COLOR = 0xFFDDDDDD;

	private WheelAdapter mAdapter;
	private int mCurrentItem;
	private int mVisibleItems = DEFAULT_VISIBLE_ITEMS;
	/** How far the items are drawn below their resting place, in pixels, less than one item. */
	private int mScrollOffset;

	private final Paint mTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint mLinePaint = new Paint();
	private final int mItemHeight;

	private final Scroller mScroller;
	/**
	 * Obtained on the first touch event and recycled on ACTION_UP or ACTION_CANCEL, so it is null
	 * between gestures.
	 */
	private VelocityTracker mVelocityTracker;
	private final int mMinFlingVelocity;
	private float mLastTouchY;
	/**
	 * The scroller's last y; computeScroll passes only the change since then to doScroll, so each
	 * fling or settle starts the scroller at 0.
	 */
	private int mLastScrollerY;
	private boolean mScrolling;
	private boolean mJustifying;

	private final List<OnWheelChangedListener> mChangingListeners = new ArrayList<OnWheelChangedListener>();
	private final List<OnWheelScrollListener> mScrollingListeners = new ArrayList<OnWheelScrollListener>();

	public WheelView(Context context) {
		this(context, null);
	}

	public WheelView(Context context, AttributeSet attrs) {
		super(context, attrs);
		float textSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 18, getResources()
				.getDisplayMetrics());
		mTextPaint.setTextSize(textSize);
		mTextPaint.setTextAlign(Paint.Align.CENTER);
		mLinePaint.setColor(LINE_COLOR);
		mLinePaint.setStrokeWidth(Math.max(1, getResources().getDisplayMetrics().density));
		// Fixed at 2.2 times the text size, so the wheel scales with the 18sp font; 36 px of text
		// gives items of 79 px.
		mItemHeight = (int) (textSize * 2.2f);
		mScroller = new Scroller(context);
		mMinFlingVelocity = ViewConfiguration.get(context).getScaledMinimumFlingVelocity();
	}

	public void setAdapter(WheelAdapter adapter) {
		mAdapter = adapter;
		mScrollOffset = 0;
		// Clamps the old index into the new adapter: 7 with five items becomes 4, and any index
		// with no items becomes 0. The value is assigned directly, so changing listeners are not
		// told.
		mCurrentItem = Math.max(0, Math.min(mCurrentItem, getItemsCount() - 1));
		requestLayout();
		invalidate();
	}

	public WheelAdapter getAdapter() {
		return mAdapter;
	}

	/** Sets how many items are shown at once (odd numbers keep the current one centred). */
	public void setVisibleItems(int count) {
		// Zero or negative counts become 1; the count sets the measured height, hence
		// requestLayout.
		mVisibleItems = Math.max(1, count);
		requestLayout();
		invalidate();
	}

	public int getCurrentItem() {
		return mCurrentItem;
	}

	/** Selects an item at once; indexes outside the adapter are ignored. */
	public void setCurrentItem(int index) {
		if (index < 0 || index >= getItemsCount()) {
			return;
		}
		mScroller.forceFinished(true);
		mScrollOffset = 0;
		changeCurrentItem(index);
		invalidate();
	}

	public void addChangingListener(OnWheelChangedListener listener) {
		mChangingListeners.add(listener);
	}

	public void removeChangingListener(OnWheelChangedListener listener) {
		mChangingListeners.remove(listener);
	}

	public void addScrollingListener(OnWheelScrollListener listener) {
		mScrollingListeners.add(listener);
	}

	public void removeScrollingListener(OnWheelScrollListener listener) {
		mScrollingListeners.remove(listener);
	}

	private int getItemsCount() {
		return mAdapter == null ? 0 : mAdapter.getItemsCount();
	}

	private void changeCurrentItem(int index) {
		if (index == mCurrentItem) {
			return;
		}
		int old = mCurrentItem;
		mCurrentItem = index;
		for (OnWheelChangedListener listener : mChangingListeners) {
			listener.onChanged(this, old, index);
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int width = 0;
		int length = mAdapter == null ? 0 : mAdapter.getMaximumLength();
		if (length > 0) {
			// Each character is sized as one full-width glyph, plus one item height of margin;
			// with no adapter or zero length only padding and the suggested minimum count.
			width = (int) (length * mTextPaint.measureText("年")) + mItemHeight;
		}
		width = Math.max(width + getPaddingLeft() + getPaddingRight(), getSuggestedMinimumWidth());
		int height = mItemHeight * mVisibleItems + getPaddingTop() + getPaddingBottom();
		setMeasuredDimension(resolveSize(width, widthMeasureSpec),
				resolveSize(height, heightMeasureSpec));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		int count = getItemsCount();
		float centerY = getHeight() / 2f;
		float centerX = getWidth() / 2f;
		canvas.drawLine(0, centerY - mItemHeight / 2f, getWidth(), centerY - mItemHeight / 2f,
				mLinePaint);
		canvas.drawLine(0, centerY + mItemHeight / 2f, getWidth(), centerY + mItemHeight / 2f,
				mLinePaint);
		if (count == 0) {
			return;
		}
		Paint.FontMetrics fm = mTextPaint.getFontMetrics();
		// ascent is negative, so this moves the baseline down by half the text height, centring
		// each text on its y.
		float baseline = -(fm.ascent + fm.descent) / 2f;
		// One extra item on each side, so items half scrolled in at the edges are drawn too; five
		// visible items give half 3, offsets -3 to 3.
		int half = mVisibleItems / 2 + 1;
		for (int i = -half; i <= half; i++) {
			int index = mCurrentItem + i;
			if (index < 0 || index >= count) {
				continue;
			}
			String text = mAdapter.getItem(index);
			if (text == null) {
				continue;
			}
			float y = centerY + i * mItemHeight + mScrollOffset;
			float distance = Math.abs(y - centerY) / mItemHeight;
			boolean selected = distance < 0.5f;
			int color = selected ? SELECTED_COLOR : ITEM_COLOR;
			// Fades with distance down to 20% opacity: with half 3, distance 2 gives 255*(1-2/3.5)
			// = 109, while distance 3 gives 0.14, raised to 0.2, so 51.
			int alpha = (int) (255 * Math.max(0.2f, 1f - distance / (half + 0.5f)));
			mTextPaint.setColor(Color.argb(alpha, Color.red(color), Color.green(color),
					Color.blue(color)));
			canvas.drawText(text, centerX, y + baseline, mTextPaint);
		}
	}

	/**
	 * Moves the items down by delta pixels (up when negative), changing the current item.
	 *
	 * @return true when the first or last item stopped the move
	 */
	private boolean doScroll(int delta) {
		int count = getItemsCount();
		if (count == 0) {
			return true;
		}
		mScrollOffset += delta;
		// Integer division truncates toward zero, keeping the remainder under one item height
		// either way: with 79 px items, offset 90 makes current-1 the current item and leaves 11;
		// offset -90 makes it current+1 and leaves -11.
		int moved = mScrollOffset / mItemHeight;
		int index = mCurrentItem - moved;
		boolean stopped = false;
		// Overshooting the list clamps to the end item and drops the remainder: current 0 with
		// offset 90 gives index -1, so 0 and stopped.
		if (index < 0) {
			index = 0;
			mScrollOffset = 0;
			stopped = true;
		} else if (index >= count) {
			index = count - 1;
			mScrollOffset = 0;
			stopped = true;
		} else {
			mScrollOffset -= moved * mItemHeight;
		}
		// The wheel does not turn past the first or last item.
		if ((index == 0 && mScrollOffset > 0) || (index == count - 1 && mScrollOffset < 0)) {
			mScrollOffset = 0;
			stopped = true;
		}
		changeCurrentItem(index);
		invalidate();
		return stopped;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (!isEnabled() || getItemsCount() == 0) {
			return false;
		}
		if (mVelocityTracker == null) {
			mVelocityTracker = VelocityTracker.obtain();
		}
		mVelocityTracker.addMovement(event);
		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			getParent().requestDisallowInterceptTouchEvent(true);
			mScroller.forceFinished(true);
			mJustifying = false;
			mLastTouchY = event.getY();
			startScrolling();
			break;
		case MotionEvent.ACTION_MOVE:
			int delta = (int) (event.getY() - mLastTouchY);
			if (delta != 0) {
				doScroll(delta);
				// Adds the truncated delta, not the new y, so the fractional part carries into the
				// next move instead of being lost.
				mLastTouchY += delta;
			}
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			mVelocityTracker.computeCurrentVelocity(1000);
			int velocity = (int) mVelocityTracker.getYVelocity();
			mVelocityTracker.recycle();
			mVelocityTracker = null;
			if (Math.abs(velocity) > mMinFlingVelocity) {
				mLastScrollerY = 0;
				// Starts at 0 with bounds so wide they never stop it; doScroll's end checks stop
				// the wheel instead.
				mScroller.fling(0, 0, 0, velocity, 0, 0, -Integer.MAX_VALUE / 2,
						Integer.MAX_VALUE / 2);
				invalidate();
			} else {
				justify();
			}
			break;
		default:
			break;
		}
		return true;
	}

	@Override
	public void computeScroll() {
		if (!mScrolling) {
			return;
		}
		if (mScroller.computeScrollOffset()) {
			int y = mScroller.getCurrY();
			boolean stopped = doScroll(y - mLastScrollerY);
			mLastScrollerY = y;
			if (stopped && !mJustifying) {
				// A fling ends at the first or last item.
				mScroller.forceFinished(true);
				justify();
			} else {
				postInvalidate();
			}
		} else if (!mJustifying) {
			justify();
		} else {
			finishScrolling();
		}
	}

	/** Settles the wheel on the item nearest the middle. */
	private void justify() {
		// Takes the shorter way to an item; with 79 px items (half 39), offset 50 moves 29 on to
		// the next item, offset 20 moves -20 back, and offset -50 moves -29 to the item on the
		// other side.
		int target = -mScrollOffset;
		if (mScrollOffset > mItemHeight / 2) {
			target = mItemHeight - mScrollOffset;
		} else if (mScrollOffset < -mItemHeight / 2) {
			target = -mItemHeight - mScrollOffset;
		}
		mJustifying = true;
		if (target == 0) {
			finishScrolling();
			return;
		}
		mLastScrollerY = 0;
		// A 200 ms move whose steps computeScroll passes to doScroll, which turns the final full
		// item height into the new current item.
		mScroller.startScroll(0, 0, 0, target, 200);
		invalidate();
	}

	private void startScrolling() {
		if (!mScrolling) {
			mScrolling = true;
			for (OnWheelScrollListener listener : mScrollingListeners) {
				listener.onScrollingStarted(this);
			}
		}
	}

	private void finishScrolling() {
		mJustifying = false;
		if (mScrolling) {
			mScrolling = false;
			mScrollOffset = 0;
			invalidate();
			for (OnWheelScrollListener listener : mScrollingListeners) {
				listener.onScrollingFinished(this);
			}
		}
	}
}
