package so.sunday.petdog.view;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * The main screen's pager. With {@link #setTouchIntercept(boolean)} false it neither intercepts
 * nor handles touches, so a child that needs drags (the map) gets them and the pages change only
 * through {@link #setCurrentItem(int)}; true restores normal swiping.
 */
public class MyViewPager extends ViewPager {

	private boolean mTouchIntercept = true;

	public MyViewPager(Context context) {
		super(context);
	}

	public MyViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * @param intercept true for normal swiping between pages, false to leave every touch to the
	 *            children
	 */
	public void setTouchIntercept(boolean intercept) {
		mTouchIntercept = intercept;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		return mTouchIntercept && super.onInterceptTouchEvent(ev);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		return mTouchIntercept && super.onTouchEvent(ev);
	}
}
