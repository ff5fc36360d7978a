package so.sunday.petdog.view;

import java.util.ArrayList;
import java.util.List;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import so.sunday.petdog.dao.WaterfallFileDao;
import so.sunday.petdog.fragment.MYViewPagerAdapter;
import so.sunday.petdog.utils.PetDogData;

/**
 * An image carousel: a pager of server images (paths relative to {@link PetDogData#APP_URL})
 * with a row of dots marking the page shown. A tap on an image is reported to the
 * {@link ImageCycleViewListener}. With type 1 the pages also turn by themselves every few
 * seconds while nobody touches them; with type 0 they turn only by swiping.
 */
public class ImageCycleViewDynamic extends FrameLayout {

	/** Receives taps on the carousel's images. */
	public interface ImageCycleViewListener {
		/**
		 * @param position index of the tapped image in the list given
		 * @param imageView the page that was tapped
		 */
		void onImageClick(int position, View imageView);
	}

	private static final long CYCLE_DELAY = 3000;

	private final ViewPager mPager;
	private final LinearLayout mDots;
	private final List<View> mPages = new ArrayList<View>();
	private boolean mAutoCycle;
	private final DisplayImageOptions mOptions = new DisplayImageOptions.Builder()
			.cacheInMemory(true).cacheOnDisk(true).bitmapConfig(Bitmap.Config.RGB_565).build();

	private final Runnable mCycle = new Runnable() {
		@Override
		public void run() {
			if (mPages.size() > 1) {
				mPager.setCurrentItem((mPager.getCurrentItem() + 1) % mPages.size(), true);
			}
			postDelayed(this, CYCLE_DELAY);
		}
	};

	public ImageCycleViewDynamic(Context context) {
		this(context, null);
	}

	public ImageCycleViewDynamic(Context context, AttributeSet attrs) {
		super(context, attrs);
		mPager = new ViewPager(context);
		addView(mPager, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		mDots = new LinearLayout(context);
		mDots.setOrientation(LinearLayout.HORIZONTAL);
		int pad = dp(6);
		mDots.setPadding(pad, pad, pad, pad);
		addView(mDots, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT,
				Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL));
		mPager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				markDot(position);
			}
		});
	}

	/**
	 * Shows the medium-size image of each file of a post.
	 *
	 * @param files the post's images; null or empty shows nothing
	 * @param listener told of taps, may be null
	 * @param type 1 to turn the pages automatically, 0 to turn them only by swiping
	 */
	public void setImageResources(List<WaterfallFileDao> files, ImageCycleViewListener listener,
			int type) {
		List<String> paths = new ArrayList<String>();
		if (files != null) {
			for (WaterfallFileDao file : files) {
				paths.add(file.getImg_medium());
			}
		}
		showImages(paths, listener, type == 1);
	}

	/**
	 * Replaces the pages with one image per path and starts at the first.
	 */
	protected void showImages(List<String> paths, final ImageCycleViewListener listener,
			boolean autoCycle) {
		ImageLoader loader = ImageLoader.getInstance();
		if (!loader.isInited()) {
			loader.init(ImageLoaderConfiguration.createDefault(getContext().getApplicationContext()));
		}
		mPages.clear();
		mDots.removeAllViews();
		for (int i = 0; i < paths.size(); i++) {
			final int position = i;
			ImageView image = new ImageView(getContext());
			image.setScaleType(ImageView.ScaleType.CENTER_CROP);
			image.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					if (listener != null) {
						listener.onImageClick(position, v);
					}
				}
			});
			loader.displayImage(PetDogData.APP_URL + paths.get(i), image, mOptions);
			mPages.add(image);

			View dot = new View(getContext());
			LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(dp(7), dp(7));
			lp.leftMargin = lp.rightMargin = dp(3);
			mDots.addView(dot, lp);
		}
		// A single image needs no marker.
		mDots.setVisibility(mPages.size() > 1 ? VISIBLE : GONE);
		MYViewPagerAdapter adapter = new MYViewPagerAdapter();
		adapter.setViews(mPages);
		mPager.setAdapter(adapter);
		markDot(0);
		mAutoCycle = autoCycle;
		removeCallbacks(mCycle);
		if (mAutoCycle) {
			postDelayed(mCycle, CYCLE_DELAY);
		}
	}

	private void markDot(int selected) {
		for (int i = 0; i < mDots.getChildCount(); i++) {
			GradientDrawable shape = new GradientDrawable();
			shape.setShape(GradientDrawable.OVAL);
			shape.setColor(i == selected ? Color.WHITE : 0x99888888);
			mDots.getChildAt(i).setBackgroundDrawable(shape);
		}
	}

	private int dp(int value) {
		return (int) (value * getResources().getDisplayMetrics().density + 0.5f);
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// The pages hold still while a finger is down.
		if (mAutoCycle) {
			int action = ev.getActionMasked();
			if (action == MotionEvent.ACTION_DOWN) {
				removeCallbacks(mCycle);
			} else if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
				removeCallbacks(mCycle);
				postDelayed(mCycle, CYCLE_DELAY);
			}
		}
		return super.dispatchTouchEvent(ev);
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		removeCallbacks(mCycle);
		if (mAutoCycle) {
			postDelayed(mCycle, CYCLE_DELAY);
		}
	}

	@Override
	protected void onDetachedFromWindow() {
		removeCallbacks(mCycle);
		super.onDetachedFromWindow();
	}
}
