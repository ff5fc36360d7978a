/*
 * Hosts two fragment tabs for one exchange item behind a radio group and passes the item details
 * from the launching intent to each of them. Checking a button hides any existing tab fragments,
 * restyles both buttons, then shows the chosen fragment or creates it under tag "info" or "map",
 * all in one transaction. instance and mChangeCheck are public static and are set in onCreate; any
 * message sent to mChangeCheck switches to the second tab.
 */
package so.sunday.petdog.activity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import so.sunday.petdog.R;
import so.sunday.petdog.fragment.DebrisExchange;
import so.sunday.petdog.fragment.DebrisExchangeSelf;

public class DebrisExchangeActivity extends FragmentActivity {
	private RadioButton mRadioButton1;
	private ImageView mBack;
	/**
	 * Set to the current object on each onCreate.
	 */
	public static DebrisExchangeActivity instance;
	private RadioButton mRadioButton2;
	private Fragment mInfo, mMap;
	private int mBmpW;
	private RadioGroup mRadioGroup;
	private FragmentManager manager;
	private int mCurrIndex;
	/**
	 * Created in onCreate; it ignores the message content and always checks radio2.
	 */
	public static Handler mChangeCheck;
	private String id;
	private String award_id;
	private String name;
	private String thumb;
	private int num;
	private int need_num;
	private int universal_num;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		 // Picks up fragments the manager restored after recreation (in super.onCreate), so the
		 // listener shows them again instead of adding duplicates. The tags must match the ones
		 // used in ft.add below.
		 manager = getSupportFragmentManager();
		super.onCreate(savedInstanceState);
		if (savedInstanceState != null) {
			mInfo = manager.findFragmentByTag("info");
			mMap = manager.findFragmentByTag("map");
		}
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_debris_exchange_change);
		instance = this;
		mBack = (ImageView) findViewById(R.id.back);
		// The seven item values are read once here; getInt returns 0 for a missing number.
		id = getIntent().getExtras().getString("id");
		award_id = getIntent().getExtras().getString("award_id");
		num = getIntent().getExtras().getInt("num");
		name = getIntent().getExtras().getString("name");
		thumb = getIntent().getExtras().getString("thumb");
		need_num = getIntent().getExtras().getInt("need_num");
		universal_num = getIntent().getExtras().getInt("universal_num");
		mRadioButton1 = (RadioButton) findViewById(R.id.radio1);
		mRadioButton2 = (RadioButton) findViewById(R.id.radio2);
		mRadioGroup = (RadioGroup) findViewById(R.id.radiogroup);
		mBack.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();

			}
		});
		mRadioGroup
				.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

					@Override
					public void onCheckedChanged(RadioGroup group, int checkedId) {
						int one = mBmpW;
						Animation animation = null;
						FragmentTransaction ft = manager.beginTransaction();
						// Built on every check, but it is only used when a fragment is first
						// created; a fragment that already exists keeps its original arguments.
						Bundle bundle = new Bundle();
						bundle.putString("id", id);
						bundle.putString("award_id", award_id);
						bundle.putString("name", name);
						bundle.putString("thumb", thumb);
						bundle.putString("id", id);
						bundle.putInt("num", num);
						bundle.putInt("need_num", need_num);
						bundle.putInt("universal_num", universal_num);

						// Both tabs are hidden first, so only the one shown below stays visible.
						if (mInfo != null) {
							ft.hide(mInfo);
						}
						if (mMap != null) {
							ft.hide(mMap);
						}
						switch (checkedId) {
						case R.id.radio1:
							animation = new TranslateAnimation(one, 0, 0, 0);
							mRadioButton1.setTextColor(getResources().getColor(
									R.color.app_color));
							mRadioButton2
									.setTextColor(getResources().getColor(
											R.color.black));

							// Set before add or show so this transaction uses them: the first tab
							// slides in from the left, the second from the right.
							ft.setCustomAnimations(R.anim.slide_in_left,
									R.anim.slide_out_right,
									R.anim.slide_in_right, R.anim.slide_out_left);
							mRadioButton1
									.setBackgroundResource(R.drawable.i_mybackpack_rewarditems_itemsfragment_title_10_btn_down);
							mRadioButton2
									.setBackgroundResource(R.drawable.i_mybackpack_rewarditems_itemsfragment_title_12_btn_up);
							mCurrIndex = 0;
							if (mInfo != null) {
								ft.show(mInfo);
							} else {
								mInfo = Fragment
										.instantiate(
												DebrisExchangeActivity.this,
												DebrisExchange.class.getName(),
												bundle);
								ft.add(R.id.fragmentcontent, mInfo, "info");

							}
							break;
						case R.id.radio2:
							mRadioButton2.setTextColor(getResources().getColor(
									R.color.app_color));
							mRadioButton1.setTextColor(getResources().getColor(
									R.color.black));
							animation = new TranslateAnimation(0, one, 0, 0);

							ft.setCustomAnimations(R.anim.slide_in_right,
									R.anim.slide_out_left, R.anim.slide_in_left,
									R.anim.slide_out_right);
							mRadioButton1
									.setBackgroundResource(R.drawable.i_mybackpack_rewarditems_itemsfragment_title_9_btn_up);
							mRadioButton2
									.setBackgroundResource(R.drawable.i_mybackpack_rewarditems_itemsfragment_title_11_btn_down);
							mCurrIndex = 1;
							if (mMap != null) {
								ft.show(mMap);
							} else {
								mMap = Fragment
										.instantiate(
												DebrisExchangeActivity.this,
												DebrisExchangeSelf.class
														.getName(), bundle);
								ft.add(R.id.fragmentcontent, mMap, "map");
							}
							break;
						}
						animation.setFillAfter(true);
						animation.setDuration(300);
						// commit schedules the transaction; the fragment manager runs it later on
						// the main thread.
						ft.commit();

					}
				});

		// Checking radio1 fires the listener at once, which adds the first fragment on a fresh
		// start or shows the one found by tag after a restore.
		mRadioGroup.check(R.id.radio1);
		mCurrIndex = 0;
		// Created during onCreate on the main thread, so handleMessage runs there and may change
		// the radio group.
		mChangeCheck = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);

				mRadioGroup.check(R.id.radio2);

			}
		};
	}

}
