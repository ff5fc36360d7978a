/*
 * Shows remote pictures one per page, each loaded from APP_URL plus a path from getImages.
 * getImages is the hook a subclass overrides to read the same extra in another form. A null list
 * becomes empty, so the pager has no pages and the counter shows "0/0". Every page change updates
 * the counter.
 */
package so.sunday.petdog.activity;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import java.util.ArrayList;

import so.sunday.petdog.R;
import so.sunday.petdog.utils.PetDogData;

/**
 * Full-screen pager over the pictures in the extra "list" (string array list of paths relative
 * to APP_URL), with an "n/m" counter; a tap on a picture closes the screen.
 */
public class PullViewPager extends Activity {
	private ViewPager mViewPager;
	private TextView mNum;
	private ArrayList<String> mImages;
	private ImageLoader imageLoader = ImageLoader.getInstance();
	private DisplayImageOptions options;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_ptr_viewpager);
		options = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.find_business_headportrait_default_4_bg)
				.showImageForEmptyUri(R.drawable.find_business_headportrait_default_4_bg)
				.showImageOnFail(R.drawable.find_business_headportrait_default_4_bg)
				.cacheInMemory(true).cacheOnDisc(true).considerExifParams(true)
				.bitmapConfig(Bitmap.Config.RGB_565).build();
		// The image loader is set up here before any page asks for a picture.
		imageLoader.init(ImageLoaderConfiguration.createDefault(this));
		mImages = getImages();
		// Without the extra there is nothing to page, but the adapter and counter still need a
		// list.
		if (mImages == null) {
			mImages = new ArrayList<String>();
		}
		mNum = (TextView) findViewById(R.id.num);
		mViewPager = (ViewPager) findViewById(R.id.pull_refresh_viewpager);
		mViewPager.setAdapter(new ImageAdapter());
		mViewPager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				showNum(position);
			}
		});
		// The pager opens on page 0 without calling onPageSelected, so the counter is set
		// directly.
		showNum(0);
	}

	/** The picture paths this screen was started with. */
	protected ArrayList<String> getImages() {
		return getIntent().getStringArrayListExtra("list");
	}

	private void showNum(int position) {
		// The counter is 1-based, e.g. position 2 of 5 pictures shows "3/5".
		mNum.setText(mImages.size() == 0 ? "0/0" : (position + 1) + "/" + mImages.size());
	}

	class ImageAdapter extends PagerAdapter {
		@Override
		public int getCount() {
			return mImages.size();
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			// Each page's key object is its ImageView itself, as instantiateItem returns it.
			return view == object;
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			ImageView image = new ImageView(PullViewPager.this);
			image.setScaleType(ImageView.ScaleType.FIT_CENTER);
			image.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					finish();
				}
			});
			// The view is added to the container before it is returned, as PagerAdapter requires.
			container.addView(image, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
			imageLoader.displayImage(PetDogData.APP_URL + mImages.get(position), image, options);
			return image;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			// The page object is the ImageView that instantiateItem added, so it is removed
			// directly.
			container.removeView((View) object);
		}
	}
}
