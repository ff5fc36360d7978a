/*
 * Hosts five fragments in a swipeable pager with a bottom bar of five tab buttons, opening on the
 * middle page (index 2). A swipe or a tab tap resets all five icons to their up image and
 * highlights the chosen one. It also sends DiscoverFragment's static handler message 1 for page 3
 * and 0 for the other pages. Other classes reach this screen through the static instance, pager
 * and changeCurrent handler. On start it may show a first-login prompt, then registers
 * PetDogData.UID as the push alias when that id is set, retrying after 60 seconds on timeout.
 */
package so.sunday.petdog.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import cn.jpush.android.api.JPushInterface;
import cn.jpush.android.api.TagAliasCallback;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import so.sunday.petdog.R;
import so.sunday.petdog.fragment.DiscoverFragment;
import so.sunday.petdog.fragment.DynamicFragment;
import so.sunday.petdog.fragment.FragmentAdapter;
import so.sunday.petdog.fragment.MeFragment;
import so.sunday.petdog.fragment.TaskFragment;
import so.sunday.petdog.fragment.WalkDogFragment;
import so.sunday.petdog.receiver.ExampleUtil;
import so.sunday.petdog.utils.PetDogData;
import so.sunday.petdog.utils.PetDogSharedPreferences;
import so.sunday.petdog.view.DialogSingle;
import so.sunday.petdog.view.DialogTest;
import so.sunday.petdog.view.MyViewPager;

@SuppressLint("NewApi")
public class MainBottomActivity extends FragmentActivity implements View.OnClickListener{
    private static final String TAG = "jiguang";
    private static final int MSG_SET_TAGS = 1002;
	private ImageView mTabDynamicIv, mTabTaskIv, mTabWalkDogIv, mTabDiscoverIv, mTabMeIv;
	/**
	 * Static so other classes can change the page or its touch interception; it holds the pager of
	 * the most recently created instance.
	 */
	@SuppressLint("NewApi")
	public static MyViewPager mPageVp;
	private LinearLayout mDynamicLL, mDiscoverLL,mTaskLL, mWalkDogLL, mMeLL;
	private TaskFragment mTabTaskFg;
	private WalkDogFragment mTabWalkDogFg;
	private DiscoverFragment mTabDiscoverFg;
	private MeFragment mTabMeFg;
	private DynamicFragment mTabDynamicFg;
	/**
	 * currentIndex follows the last selected page from both swipes and taps; screenWidth is filled
	 * by initTabLineWidth.
	 */
	private int currentIndex, screenWidth;
	private List<Fragment> mFragmentList = new ArrayList<Fragment>();
	private FragmentAdapter mFragmentAdapter;
	public static MainBottomActivity instance = null;
	/**
	 * Starts at 0, so the first back press always shows the toast, because the current time minus
	 * 0 is far above 2000.
	 */
	private long exitTime = 0;//退出应用间隔时间
	/**
	 * Static and created in onCreate; any message, whatever its what value, leads to the switch to
	 * page 1.
	 */
	public static Handler changeCurrent;
	private static final int MSG_SET_ALIAS = 1001;

	@SuppressLint("HandlerLeak")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);	
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_main_botton);
		instance = this;
		findById();	
		init();
		initTabLineWidth();
		changeCurrent = new Handler(){
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				
				// Only a non-empty stored id overwrites PetDogData.UID, so an empty entry leaves
				// the previous UID in place.
				String uid = PetDogSharedPreferences.getUidDarta(MainBottomActivity.this, "id");
				Log.e("janedoe", uid+"            "+";;");
				if(uid != null&&uid.length()>0)
				PetDogData.UID = uid;
				mPageVp.setCurrentItem(1);
			}
		};
	   // With the flag extra set to 1 the screen opens on page 1. The message is queued, so it
	   // runs after onCreate returns and after init has already selected page 2.
	   if(getIntent().getIntExtra("flag", 0) == 1){
		changeCurrent.sendEmptyMessage(0);
	   }
	}
	

	private void findById() {
		mTabDynamicIv = (ImageView) findViewById(R.id.tab_dynamic);
		mTabTaskIv = (ImageView) findViewById(R.id.tab_task);
		mTabWalkDogIv = (ImageView) findViewById(R.id.tab_walk_dog);
		mTabDiscoverIv = (ImageView) findViewById(R.id.tab_discover);
		mTabMeIv = (ImageView) findViewById(R.id.tab_me);
		mPageVp = (MyViewPager) findViewById(R.id.id_page_vp);
		mDynamicLL = (LinearLayout) findViewById(R.id.tab_dynamic_ll);
		mDiscoverLL = (LinearLayout) findViewById(R.id.tab_discover_ll);
		mTaskLL = (LinearLayout) findViewById(R.id.tab_task_ll);
		mWalkDogLL = (LinearLayout) findViewById(R.id.tab_walk_dog_ll);
		mMeLL = (LinearLayout) findViewById(R.id.tab_me_ll);

		mDiscoverLL.setOnClickListener(this);
		mDynamicLL.setOnClickListener(this);
		mTaskLL.setOnClickListener(this);
		mWalkDogLL.setOnClickListener(this);
		mMeLL.setOnClickListener(this);
	}


	@SuppressLint("NewApi")
	private void init() {
		mTabTaskFg = new TaskFragment();
		mTabDiscoverFg = new DiscoverFragment();
		mTabWalkDogFg = new WalkDogFragment();
		mTabMeFg = new MeFragment();
		mTabDynamicFg = new DynamicFragment();
		mFragmentList.add(mTabDynamicFg);
		mFragmentList.add(mTabTaskFg);
		mFragmentList.add(mTabWalkDogFg);
		mFragmentList.add(mTabDiscoverFg);
		mFragmentList.add(mTabMeFg);

		mFragmentAdapter = new FragmentAdapter(getSupportFragmentManager(), mFragmentList);
		// With five pages, a limit of 4 keeps every fragment alive whichever page is current,
		// since no page is more than 4 away from another.
		mPageVp.setOffscreenPageLimit(4);
		mPageVp.setAdapter(mFragmentAdapter);
		// This selection happens before the page listener is attached, so no onPageSelected runs
		// for it and the walk icon is highlighted by hand on the next line.
		mPageVp.setCurrentItem(2);
		mTabWalkDogIv.setImageResource(R.drawable.tabbar_walkth_dog_1_btn_down);
		mPageVp.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@SuppressWarnings("deprecation")
			@Override
			public void onPageSelected(int position) {
				// resetTextView turns interception on for every page; only page 2 turns it off
				// again below.
				resetTextView();
				switch (position) {
				case 0:
					mTabDynamicIv .setImageResource(R.drawable.tabbar_square_3_btn_down);
					if(DiscoverFragment.handler != null)	
					DiscoverFragment.handler.sendEmptyMessage(0);
					break;
				case 1:					
					mTabTaskIv.setImageResource(R.drawable.tabbar_task_5_btn_down);
					if(DiscoverFragment.handler != null)
					DiscoverFragment.handler.sendEmptyMessage(0);
					break;
				case 2:		
				    mPageVp.setTouchIntercept(false);
					mTabWalkDogIv.setImageResource(R.drawable.tabbar_walkth_dog_1_btn_down);	
					if(DiscoverFragment.handler != null)
					DiscoverFragment.handler.sendEmptyMessage(0);
					break;
				case 3:
					mTabDiscoverIv.setImageResource(R.drawable.tabbar_find_2_btn_down);
					if(DiscoverFragment.handler != null)
					DiscoverFragment.handler.sendEmptyMessage(1);
					break;
				case 4:
					mTabMeIv.setImageResource(R.drawable.tabbar_me_4_btn_down);
					if(DiscoverFragment.handler != null)
					DiscoverFragment.handler.sendEmptyMessage(0);
					break;
				}
				currentIndex = position;
			}
			
			@Override
			public void onPageScrolled(int position, float offset, int offsetPixels) {}
			
			@Override
			public void onPageScrollStateChanged(int state) {}
		});
	}

	// 获取屏幕宽度
	private void initTabLineWidth() {
		// Reads the width in pixels of the default display.
		DisplayMetrics dpMetrics = new DisplayMetrics();
		getWindow().getWindowManager().getDefaultDisplay().getMetrics(dpMetrics);
		screenWidth = dpMetrics.widthPixels;
	}

	// 重置底部icon颜色
	private void resetTextView() {
		// Every tab change passes through here, so interception is on by default and each case
		// that needs it off must turn it off afterwards.
		mPageVp.setTouchIntercept(true);
		mTabDynamicIv.setImageResource(R.drawable.tabbar_square_3_btn_up);
		mTabDiscoverIv.setImageResource(R.drawable.tabbar_find_2_btn_up);
		mTabTaskIv.setImageResource(R.drawable.tabbar_task_5_btn_up);
		mTabMeIv.setImageResource(R.drawable.tabbar_me_4_btn_up);
		mTabWalkDogIv.setImageResource(R.drawable.tabbar_walkth_dog_1_btn_up);
	}

	@SuppressLint("NewApi")
	@Override
	public void onClick(View v) {
		// Each tab sets currentIndex, moves the pager without a scroll animation and lights its
		// own icon. Tapping the tab that is already current still resets and re-highlights the
		// icons and resends the handler message.
		resetTextView();
		switch (v.getId()) {
		case R.id.tab_dynamic_ll:
			currentIndex = 0;
			mPageVp.setCurrentItem(0, false);
			mTabDynamicIv.setImageResource(R.drawable.tabbar_square_3_btn_down);
			if(DiscoverFragment.handler != null)
			DiscoverFragment.handler.sendEmptyMessage(0);
			break;
		case R.id.tab_task_ll:
			currentIndex = 1;
			mPageVp.setCurrentItem(1, false);
			mTabTaskIv.setImageResource(R.drawable.tabbar_task_5_btn_down);
			if(DiscoverFragment.handler != null)
			DiscoverFragment.handler.sendEmptyMessage(0);
			break;
		case R.id.tab_discover_ll:
			currentIndex = 3;
			mPageVp.setCurrentItem(3, false);
			if(DiscoverFragment.handler != null)
			DiscoverFragment.handler.sendEmptyMessage(1);
			mTabDiscoverIv.setImageResource(R.drawable.tabbar_find_2_btn_down);
			break;
		case R.id.tab_me_ll:
			currentIndex = 4;
			mPageVp.setCurrentItem(4, false);
			mTabMeIv.setImageResource(R.drawable.tabbar_me_4_btn_down);
			if(DiscoverFragment.handler != null)
			DiscoverFragment.handler.sendEmptyMessage(0);
			break;
		case R.id.tab_walk_dog_ll:
			// resetTextView has just turned interception on; this tab turns it off only when
			// PetDogData.WalkDogPosition is 1.
			if(PetDogData.WalkDogPosition== 1){
			mPageVp.setTouchIntercept(false);
			}
			currentIndex = 2;
			mPageVp.setCurrentItem(2, false);
			if(DiscoverFragment.handler != null)
			DiscoverFragment.handler.sendEmptyMessage(0);
			mTabWalkDogIv.setImageResource(R.drawable.tabbar_walkth_dog_1_btn_down);
			break;
		}
	}
	
	@Override
	public void onBackPressed() {	
		// While WalkDogFragment.StartWalk is true, back only shows a one-button dialog, and the
		// dialog's button just dismisses it.
		if(WalkDogFragment.StartWalk ){
			 final DialogSingle mChangeAddressDialog = new DialogSingle(this,"提示", "您正在遛狗,无法退出!请先结束遛狗!");
		      mChangeAddressDialog.show();
		      mChangeAddressDialog.setSingleSureListener(new DialogSingle.OnSingleSureListener() {
					@Override
					public void onClick() {
						mChangeAddressDialog.dismiss();
					}
				});
		}else{
			// Example: a press at 10000 ms with exitTime 0 shows the toast and stores 10000. A
			// second press at 11500 ms gives 1500, which is not above 2000, so the activity
			// finishes and System.exit(0) ends the process.
			if ((System.currentTimeMillis() - exitTime) > 2000) {
				Toast.makeText(getApplicationContext(), "再按一次后退键退出程序",
						Toast.LENGTH_SHORT).show();
				exitTime = System.currentTimeMillis();
			} else {
				finish();
				System.exit(0);
			}
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	protected void onStart() {
		super.onStart();
		// LoginNum 0 marks a first login. It is set to 2 as soon as the dialog is shown, not in
		// the listener, so a later onStart, such as the one on return from DogData, never prompts
		// again even if the user ignored the dialog.
		if(PetDogData.LoginNum == 0){
		final DialogTest mChangeAddressDialog = new DialogTest(this,"请完善资料", "您是第一次登陆,请把爱犬的资料完善一下吧!");
		mChangeAddressDialog.show();
		mChangeAddressDialog.setSureListener(new DialogTest.OnSureListener(){
		@Override
		public void onClick() {
			startActivity(new Intent(MainBottomActivity.this, DogData.class));
			mChangeAddressDialog.dismiss();
		}});
		PetDogData.LoginNum = 2;
		}
		
		/**
         * 设置推送的别名
         */
        setAlias();
	}
	
	    /**
	     * Created while the activity is constructed on the main thread, so messages, including the
	     * delayed retries, are handled there.
	     */
	    private final Handler mHandler = new Handler() {
	        @Override
	        public void handleMessage(Message msg) {
	            super.handleMessage(msg);
	            switch (msg.what) {
	                case MSG_SET_ALIAS:
	                    Log.d(TAG, "Set alias in handler.");
	                    // Tags are passed as null, and the result arrives in mAliasCallback.
	                    JPushInterface.setAliasAndTags(getApplicationContext(), (String) msg.obj, null, mAliasCallback);
	                    break;
	                case MSG_SET_TAGS:
	                    break;
	                default:
	                    Log.i(TAG, "Unhandled msg - " + msg.what);
	            }
	        }
	    };
	    /**
	     *  设置别名
	     */
	    private void setAlias() {
	        
	        // Nothing is registered while UID is empty or fails ExampleUtil's alias check; a later
	        // onStart will try again.
	        if (TextUtils.isEmpty(PetDogData.UID)) {
	            return;
	        }
	        if (!ExampleUtil.isValidTagAndAlias(PetDogData.UID)) {
	            return;
	        }

	        // 调用 Handler 来异步设置别名
	        mHandler.sendMessage(mHandler.obtainMessage(MSG_SET_ALIAS, PetDogData.UID));
	    }
	    
	    /**
	     * Code 0 is success. Code 6002 is a timeout: if the device is online, the same alias is
	     * queued again after 1000 * 60 = 60000 ms. This can repeat for as long as timeouts
	     * continue; when offline no retry is made. Every other code is only logged.
	     */
	    private final TagAliasCallback mAliasCallback = new TagAliasCallback() {
	        @Override
	        public void gotResult(int code, String alias, Set<String> tags) {
	            String logs;
	            switch (code) {
	                case 0:
	                    logs = "Set tag and alias success";
	                    Log.i(TAG, logs);
	                    break;
	                case 6002:
	                    logs = "Failed to set alias and tags due to timeout. Try again after 60s.";
	                    Log.i(TAG, logs);
	                    if (ExampleUtil.isConnected(getApplicationContext())) {
	                        mHandler.sendMessageDelayed(mHandler.obtainMessage(MSG_SET_ALIAS, alias), 1000 * 60);
	                    } else {
	                        Log.i(TAG, "No network");
	                    }
	                    break;
	                default:
	                    logs = "Failed with errorCode = " + code;
	                    Log.e(TAG, logs);
	            }
	        }
	    };

}
