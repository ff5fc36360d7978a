/*
 * Builds four guide pages from layouts, hands them to MYViewPagerAdapter and waits for the start
 * button on the last page to open the main screen.
 */
package so.sunday.petdog.guide;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;

import java.util.ArrayList;
import java.util.List;

import so.sunday.petdog.R;
import so.sunday.petdog.activity.MainBottomActivity;
import so.sunday.petdog.fragment.MYViewPagerAdapter;

/**
 * First-launch guide: four pages in a ViewPager (guide_one..guide_four); the last page's
 * "立即体验" button opens the main screen and closes the guide.
 */
public class GuideActivity extends Activity implements View.OnClickListener {
	private ViewPager mViewPager;
	private List<View> mViews = new ArrayList<View>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must come before setContentView; Android rejects window features requested after content
		// is added.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_guide);

		LayoutInflater inflater = LayoutInflater.from(this);
		// Inflated without a parent; MYViewPagerAdapter adds each page to the pager when it is
		// instantiated and removes it when destroyed.
		mViews.add(inflater.inflate(R.layout.guide_one, null));
		mViews.add(inflater.inflate(R.layout.guide_two, null));
		mViews.add(inflater.inflate(R.layout.guide_three, null));
		View last = inflater.inflate(R.layout.guide_four, null);
		last.findViewById(R.id.start).setOnClickListener(this);
		mViews.add(last);

		mViewPager = (ViewPager) findViewById(R.id.viewpager);
		MYViewPagerAdapter adapter = new MYViewPagerAdapter();
		adapter.setViews(mViews);
		mViewPager.setAdapter(adapter);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.start:
			Intent intent = new Intent(this, MainBottomActivity.class);
			intent.putExtra("flag", 0);
			startActivity(intent);
			// Finishing removes the guide from the back stack, so Back on the main screen does not
			// return to it.
			finish();
			break;
		}
	}
}
