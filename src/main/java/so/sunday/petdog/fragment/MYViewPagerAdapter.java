package so.sunday.petdog.fragment;

import java.util.ArrayList;
import java.util.List;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

/**
 * Pager adapter showing ready-made views as pages, in list order (the quiz dialog, the guide and
 * the post carousel).
 */
public class MYViewPagerAdapter extends PagerAdapter {

	private List<View> mViews = new ArrayList<View>();

	public void setViews(List<View> views) {
		mViews = views;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return mViews.size();
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		View page = mViews.get(position);
		container.addView(page);
		return page;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		container.removeView((View) object);
	}
}
