/*
 * Shows a two-tab backpack screen where a radio group swaps a coupon fragment and a reward-items
 * fragment in one container, sliding a cursor image, half the screen wide, under the checked tab.
 * Fragments are created on first selection under the tags radio1 and radio2. After that they are
 * only hidden and shown, so each keeps its state. Opening the screen also clears a backpack flag
 * in shared preferences and messages MeFragment's static handler.
 */
package so.sunday.petdog.activity;

import android.graphics.Matrix;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import so.sunday.petdog.R;
import so.sunday.petdog.fragment.CouponFragment;
import so.sunday.petdog.fragment.MeFragment;
import so.sunday.petdog.fragment.RewardItemsFragment;
import so.sunday.petdog.utils.PetDogSharedPreferences;

public class MyBackPack extends FragmentActivity implements View.OnClickListener {
	private RelativeLayout mBackButton;
	private TextView mBackTitle, mBackConfirm;
	public static MyBackPack instance = null;
	private ImageView mCursor;
	private RadioButton mRadioButton1, mRadioButton2;
	private RadioGroup mRadioGroup;
	private Fragment mCouponFragment = null;
	private Fragment mRewardItemsFragment = null;
	private FragmentManager manager = null;
	private int mBmpW;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		manager = getSupportFragmentManager();
		super.onCreate(savedInstanceState);
		// When the screen is recreated, the back stack is emptied once super.onCreate has restored
		// it (the manager has no activity before), and the fragments restored with it are picked
		// up by the tags they were added under, so the listener shows them again instead of
		// adding them twice.
		if (savedInstanceState != null) {
			manager.popBackStackImmediate(null,
					FragmentManager.POP_BACK_STACK_INCLUSIVE);
		}
		// Both lookups give null on a first launch, so the listener creates the fragments; after
		// recreation they return the restored ones, which the listener then only shows.
		mCouponFragment = manager.findFragmentByTag("radio1");
		mRewardItemsFragment = manager.findFragmentByTag("radio2");
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_my_backpack);
		instance = this;
		PetDogSharedPreferences.setBackpack(MyBackPack.this, false);
		// Sent after the preference write, so whatever handles it sees the flag already false.
		MeFragment.handler.sendEmptyMessage(0);
		setBackView();
		
		mRadioButton1 = (RadioButton) findViewById(R.id.radio1);
		mRadioButton2 = (RadioButton) findViewById(R.id.radio2);
		mCursor = (ImageView) findViewById(R.id.cursor);
		mRadioGroup = (RadioGroup) findViewById(R.id.radiogroup);

		mRadioGroup
				.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

					@Override
					public void onCheckedChanged(RadioGroup group, int checkedId) {
						Animation animation = null;

						// Both fragments are hidden first and only the chosen one is shown or
						// added, so the container never shows both.
						FragmentTransaction ft = manager.beginTransaction();
						if (mCouponFragment != null)
							ft.hide(mCouponFragment);
						if (mRewardItemsFragment != null)
							ft.hide(mRewardItemsFragment);
						switch (checkedId) {
						case R.id.radio1:
							// Slides the cursor from the right half back to x 0. Example: on a
							// 1080 px screen mBmpW is 540, so it moves from 540 to 0.
							animation = new TranslateAnimation(0 + mBmpW, 0, 0,
									0);
							ft.setCustomAnimations(R.anim.slide_in_left,
									R.anim.slide_out_right, R.anim.slide_in_right,
									R.anim.slide_out_left);
							mRadioButton1.setTextColor(getResources().getColor(
									R.color.app_color));
							mRadioButton2.setTextColor(getResources().getColor(
									R.color.black));

							if (mCouponFragment != null) {
								ft.show(mCouponFragment);
							} else {
								// Created with no arguments and kept in the field, so later
								// selections reuse this instance.
								mCouponFragment = Fragment.instantiate(MyBackPack.this,
										CouponFragment.class.getName(), null);
								ft.add(R.id.fragmentcontent, mCouponFragment, "radio1");
							}
							break;
						case R.id.radio2:
							ft.setCustomAnimations(R.anim.slide_in_right,
									R.anim.slide_out_left,R.anim.slide_in_left, 
									R.anim.slide_out_right);

							mRadioButton2.setTextColor(getResources().getColor(
									R.color.app_color));
							mRadioButton1.setTextColor(getResources().getColor(
									R.color.black));
							animation = new TranslateAnimation(0, 0 + mBmpW, 0,
									0);

							if (mRewardItemsFragment != null) {
								ft.show(mRewardItemsFragment);
							} else {
								mRewardItemsFragment = Fragment.instantiate(MyBackPack.this,
										RewardItemsFragment.class.getName(), null);
								ft.add(R.id.fragmentcontent, mRewardItemsFragment, "radio2");
							}
							break;
						default:
							break;
						}
						// Fill-after keeps the cursor at the end position of the 300 ms slide
						// instead of snapping back.
						animation.setFillAfter(true);
						animation.setDuration(300);
						mCursor.startAnimation(animation);
						ft.commit();
					}
				});

		// Fires the listener at once, so the coupon tab is shown on open. It runs before
		// InitImageView, so mBmpW is still 0 and this first slide goes from 0 to 0.
		mRadioGroup.check(R.id.radio1);
		InitImageView(0);
	}

	private void setBackView() {
		mBackButton = (RelativeLayout) findViewById(R.id.button_back);
		mBackTitle = (TextView) findViewById(R.id.button_title);
		mBackConfirm = (TextView) findViewById(R.id.button_confirm);
		mBackTitle.setText("我的背包");
		mBackConfirm.setText("");
		mBackButton.setOnClickListener(this);
	}

	/**
	 * Sizes the cursor to half the screen width, for example 540 px on a 1080 px screen, and
	 * offsets its image by mBmpW times position; with position 0 there is no offset.
	 */
	private void InitImageView(int position) {
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		int screenW = dm.widthPixels;
		mBmpW = screenW / (2);
		ViewGroup.LayoutParams lp = mCursor.getLayoutParams();
		lp.width = mBmpW;
		lp.height = ViewGroup.LayoutParams.WRAP_CONTENT;
		mCursor.setLayoutParams(lp);

		Matrix matrix = new Matrix();
		matrix.postTranslate(mBmpW * position, 0);
		mCursor.setImageMatrix(matrix);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.button_back:
			// The header's back button behaves exactly like the system back key.
			onBackPressed();
			break;
		}
	}
}
