package so.sunday.petdog.utils;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import so.sunday.petdog.R;

/**
 * An image carousel: one page per ImageInfo (its ImageView made by the caller's
 * LoadImageCallBack), a dot per page and the caption of the current page, advancing by itself
 * every few seconds while auto cycling is on. Layout: view_image_cycle.
 */
public class ImageCycleView extends FrameLayout {

	/** Time a page stays before the next one slides in. */
	private static final long CYCLE_DELAY_MS = 3000;

	/** One page of the carousel: the image (URL or other source), its caption and a value. */
	public static class ImageInfo {
		public Object image;
		public String text;
		public Object value;

		public ImageInfo(Object image, String text, Object value) {
			this.image = image;
			this.text = text;
			this.value = value;
		}
	}

	/** Makes the ImageView that shows an ImageInfo's image. */
	public interface LoadImageCallBack {
		ImageView loadAndDisplay(ImageInfo imageInfo);
	}

	private final ViewPager mPager;
	private final LinearLayout mIndicators;
	private final TextView mText;
	private final List<ImageInfo> mInfos = new ArrayList<ImageInfo>();
	private final List<ImageView> mPages = new ArrayList<ImageView>();
	private final Handler mHandler = new Handler(Looper.getMainLooper());
	private boolean mAutoCycle;

	private final Runnable mCycle = new Runnable() {
		@Override
		public void run() {
			if (mPages.size() > 1) {
				// onPageSelected schedules the next step
				mPager.setCurrentItem((mPager.getCurrentItem() + 1) % mPages.size(), true);
			}
		}
	};

	public ImageCycleView(Context context) {
		this(context, null);
	}

	public ImageCycleView(Context context, AttributeSet attrs) {
		super(context, attrs);
		LayoutInflater.from(context).inflate(R.layout.view_image_cycle, this, true);
		mIndicators = (LinearLayout) findViewById(R.id.ll_indication_group);
		mText = (TextView) findViewById(R.id.tv_text);
		mPager = new ViewPager(context);
		((FrameLayout) findViewById(R.id.fl_image_cycle)).addView(mPager,
				new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		mPager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				showPosition(position);
				scheduleCycle();
			}
		});
	}

	/**
	 * Shows the given pages (a copy of the list is kept), starting at the first; callBack makes
	 * each page's ImageView.
	 */
	public void loadData(List<ImageInfo> list, LoadImageCallBack callBack) {
		mInfos.clear();
		mPages.clear();
		mIndicators.removeAllViews();
		if (list != null) {
			mInfos.addAll(list);
		}
		int margin = (int) (4 * getResources().getDisplayMetrics().density);
		for (ImageInfo info : mInfos) {
			ImageView page = callBack.loadAndDisplay(info);
			page.setScaleType(ImageView.ScaleType.CENTER_CROP);
			mPages.add(page);
			ImageView dot = new ImageView(getContext());
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
			params.setMargins(margin, 0, margin, 0);
			mIndicators.addView(dot, params);
		}
		mPager.setAdapter(new CyclePagerAdapter());
		mPager.setCurrentItem(0, false);
		showPosition(0);
		scheduleCycle();
	}

	/** Turns the automatic advance on or off. */
	public void setAutoCycle(boolean autoCycle) {
		mAutoCycle = autoCycle;
		scheduleCycle();
	}

	/** Restarts the countdown to the next page, or stops it when cycling is off. */
	private void scheduleCycle() {
		mHandler.removeCallbacks(mCycle);
		if (mAutoCycle && mPages.size() > 1) {
			mHandler.postDelayed(mCycle, CYCLE_DELAY_MS);
		}
	}

	/** Marks the dot of position and shows its caption. */
	private void showPosition(int position) {
		for (int i = 0; i < mIndicators.getChildCount(); i++) {
			((ImageView) mIndicators.getChildAt(i)).setImageResource(i == position
					? R.drawable.cicle_banner_dian_focus : R.drawable.cicle_banner_dian_blur);
		}
		String text = position < mInfos.size() ? mInfos.get(position).text : null;
		mText.setText(text == null ? "" : text);
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		scheduleCycle();
	}

	@Override
	protected void onDetachedFromWindow() {
		mHandler.removeCallbacks(mCycle);
		super.onDetachedFromWindow();
	}

	/** One page per ImageView made in loadData. */
	private class CyclePagerAdapter extends PagerAdapter {

		@Override
		public int getCount() {
			return mPages.size();
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			ImageView page = mPages.get(position);
			if (page.getParent() != null) {
				((ViewGroup) page.getParent()).removeView(page);
			}
			container.addView(page, new ViewGroup.LayoutParams(
					ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
			return page;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView((View) object);
		}
	}
}
