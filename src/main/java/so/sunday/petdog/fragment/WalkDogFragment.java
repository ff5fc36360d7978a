/*
 * Hosts a two-tab walk screen in which a radio group switches one container between an info child
 * fragment and a map child fragment, while a thin cursor image under the tabs slides by half the
 * screen width. Each tab change runs as one child transaction that hides every existing child and
 * then shows the chosen one, or creates and adds it on first use. The confirm button configures
 * share content for several social platforms through the Umeng SDK and opens its share panel.
 * Other code can switch to the map tab by sending any message to the static handler, and SSO
 * results come back through onActivityResult.
 */
package so.sunday.petdog.fragment;

import android.content.Intent;
import android.graphics.Matrix;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.controller.UMServiceFactory;
import com.umeng.socialize.controller.UMSocialService;
import com.umeng.socialize.media.QQShareContent;
import com.umeng.socialize.media.QZoneShareContent;
import com.umeng.socialize.media.SinaShareContent;
import com.umeng.socialize.media.SmsShareContent;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.sso.QZoneSsoHandler;
import com.umeng.socialize.sso.SinaSsoHandler;
import com.umeng.socialize.sso.SmsHandler;
import com.umeng.socialize.sso.UMQQSsoHandler;
import com.umeng.socialize.sso.UMSsoHandler;
import com.umeng.socialize.weixin.controller.UMWXHandler;
import com.umeng.socialize.weixin.media.CircleShareContent;
import com.umeng.socialize.weixin.media.WeiXinShareContent;

import java.io.File;

import so.sunday.petdog.R;
import so.sunday.petdog.utils.PetDogData;
import so.sunday.petdog.utils.PetDogSharedPreferences;

public class WalkDogFragment extends Fragment {
	private RadioButton mRadioButton1, mRadioButton2;
	private ImageView mCursor;
	private RadioGroup mRadioGroup;
	private TextView mConfirm;
	/**
	 * Written only when a tab's child fragment is created in this transaction, so it holds 0 or 1.
	 */
	private int mCurrIndex;
	/**
	 * Static, so it outlives fragment instances. Only the first map creation in the process leaves
	 * PetDogData.WalkDogPosition unchanged.
	 */
	private static boolean isFirst = true;
	public static boolean StartWalk = false;
	private boolean isSlide = false;
	/**
	 * Half the screen width in pixels. It is both the cursor's width and its travel between tabs,
	 * so a 1080 px screen gives 540.
	 */
	private int mBmpW;
	/**
	 * Both children stay null until their tab is first selected or until they are found again by
	 * tag after a restore.
	 */
	private Fragment mInfo;
	private Fragment mMap;
	/**
	 * Replaced on each onCreateView. The message's contents are ignored, and any message checks
	 * the second tab.
	 */
	public static Handler mChangeCheck;
	/**
	 * Shared by the share click and onActivityResult. The SSO handlers registered in its config
	 * are looked up again when an activity result arrives.
	 */
	final UMSocialService mController = UMServiceFactory
			.getUMSocialService("com.umeng.login");

	@Override
	public View onCreateView(LayoutInflater inflater, final ViewGroup container,
			Bundle savedInstanceState) {
		// Assigned here before any listener can use it; the field is declared further down.
		manager = getChildFragmentManager();
		if (savedInstanceState != null) {
			// 将Activity保存的状态清空
			manager.popBackStackImmediate(null,
					FragmentManager.POP_BACK_STACK_INCLUSIVE);
		}
		// Children restored with this fragment are found by the tags they were added with.
		mInfo = manager.findFragmentByTag("info");
		mMap = manager.findFragmentByTag("map");
		super.onCreateView(inflater, container, savedInstanceState);
		View view = inflater.inflate(R.layout.fragment_walk_dog, container,
				false);

		// 初始化视图
		mRadioButton1 = (RadioButton) view.findViewById(R.id.radio1);
		mRadioButton2 = (RadioButton) view.findViewById(R.id.radio2);
		mCursor = (ImageView) view.findViewById(R.id.cursor);
		mRadioGroup = (RadioGroup) view.findViewById(R.id.radiogroup );
		mConfirm = (TextView) view.findViewById(R.id.button_confirm);
		mConfirm.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				
				// Screenshot location under the external storage root reported by getSDCardPath.
				String SavePath = getSDCardPath() + "/PetDog/Screenshots.jpg";
				 UMImage umImage;
				 String mUrl ="http://www.baidu.com";
				 File path = new File(SavePath);
				// With no stored route, the share uses a fixed fallback URL and the launcher icon.
				// Otherwise it uses PetDogData.APP_URL followed by the route, so a route "abc"
				// gives APP_URL + "abc", with the local screenshot as the image.
				if(PetDogSharedPreferences.getRoadUrl(getActivity()).length()<1){
					mUrl = "http://www.baidu.com";
					umImage = new UMImage(
							getActivity(),
							R.drawable.ic_launcher);
					
				}else {
					mUrl = PetDogData.APP_URL +PetDogSharedPreferences.getRoadUrl(getActivity());
					 umImage = new UMImage(
							getActivity(),
							path);//本地文件
				}
			
				String APP_URL = PetDogData.APP_URL +PetDogSharedPreferences.getRoadUrl(getActivity());
				String shareContent = "口袋狗:" + mUrl;
				// Default text that platforms without their own content object fall back to.
				mController.setShareContent(shareContent);
				
				//qq
				QQShareContent qqShareContent = new QQShareContent();
				qqShareContent.setAppWebSite(mUrl);
				qqShareContent.setTitle("口袋狗");
				qqShareContent.setShareContent("口袋狗!");
		        qqShareContent.setTargetUrl(mUrl);
		        qqShareContent.setShareImage(umImage);
		        // Each setShareMedia call attaches content for one platform, and each handler's
		        // addToSocialSDK registers that platform with the SDK.
		        mController.setShareMedia(qqShareContent);
		        UMQQSsoHandler qqSsoHandler = new UMQQSsoHandler(getActivity(),
		                "YOUR_QQ_APP_ID", "YOUR_QQ_APP_KEY");
		        qqSsoHandler.setTargetUrl(mUrl);
		        qqSsoHandler.addToSocialSDK();
		        
		        
		        
		      //微信
		        String appId = "YOUR_WEIXIN_APP_ID";
		        String appSecret = "YOUR_WEIXIN_APP_SECRET";
		        WeiXinShareContent weixinContent = new WeiXinShareContent();
		        weixinContent.setShareContent("口袋狗!!!!!!");
		        weixinContent.setTitle("口袋狗");
		        weixinContent.setTargetUrl(mUrl);
		        weixinContent.setShareImage(umImage);
		        mController.setShareMedia(weixinContent);
		        // 设置微信好友分享
		        UMWXHandler wxHandler = new UMWXHandler(getActivity(),appId,appSecret);
		        wxHandler.setTitle("口袋狗");
		        wxHandler.setTargetUrl(mUrl);
		        wxHandler.addToSocialSDK();

		        // 支持微信朋友圈
		        CircleShareContent circleMedia = new CircleShareContent();
		        circleMedia.setShareContent("口袋狗狗户口和灵魂 ");
		        circleMedia.setTitle("口袋狗");
		        
		        circleMedia.setShareImage(umImage);
		        mController.setShareMedia(circleMedia);

		        UMWXHandler wxCircleHandler = new UMWXHandler(getActivity(),appId,appSecret);
		        wxCircleHandler.setToCircle(true);
		        wxCircleHandler.setTargetUrl(mUrl);
		        wxCircleHandler.addToSocialSDK();
		        
		        
		        //QQ空间
		        QZoneSsoHandler qZoneSsoHandler = new QZoneSsoHandler(getActivity(),"YOUR_QQ_APP_ID","YOUR_QQ_APP_KEY");
		        qZoneSsoHandler.setTargetUrl(mUrl);
		        qZoneSsoHandler.addToSocialSDK();
		        
		        QZoneShareContent qzone = new QZoneShareContent();
		        qzone.setShareImage(umImage);
		        qzone.setTitle("口袋狗");
		        qzone.setTargetUrl(mUrl);
		        qzone.setShareContent("太好玩了  骂了隔壁了");
		        mController.setShareMedia(qzone);
		        
		        //新浪微博
		        SinaShareContent sinaContent = new SinaShareContent();
		        sinaContent.setShareContent("口袋狗:" + mUrl);
		        sinaContent.setTargetUrl(mUrl);
		        
		        
		        //短信
		        SmsHandler smsHandler = new SmsHandler();
		       SmsShareContent sms = new SmsShareContent();
		       sms.setShareContent("口袋狗:" + mUrl);
		       mController.setShareMedia(sms);
		        smsHandler.setTargetUrl(mUrl);
		        
		        smsHandler.addToSocialSDK();
				// 配置SSO
				mController.getConfig().setSsoHandler(new SinaSsoHandler());

				// Passes the two WeChat targets to the controller's platform configuration before
				// the panel opens.
				mController.getConfig().setPlatforms(SHARE_MEDIA.WEIXIN,
						SHARE_MEDIA.WEIXIN_CIRCLE);
				mController.openShare(getActivity(), false);
			}
		});
		mRadioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				Animation animation = null;
				int one = mBmpW;// 两个相邻页面的偏移量
				// Both children are hidden first, so that after commit only the selected one is
				// visible, whichever was shown before.
				FragmentTransaction ft = manager.beginTransaction();
				//如果碎片不为空则隐藏它
				if (mInfo != null)
					ft.hide(mInfo);
				if (mMap != null)
					ft.hide(mMap);
				switch (checkedId) {
				case R.id.radio1:
					//如果碎片1已添加则显示
					if (mInfo!= null) {
						ft.show(mInfo);
					} else{
						//实例化碎片1，一开始最初状态
						mInfo = Fragment.instantiate(getActivity(),
								WalkDogInfo.class.getName(),null);
						ft.add(R.id.fragmentcontent, mInfo, "info");
					}
					// Slides the cursor from the second tab's offset back to zero.
					animation = new TranslateAnimation(one, 0, 0, 0);// 平移动画
					mRadioButton1.setTextColor(getResources().getColor(R.color.app_color));
					mRadioButton2.setTextColor(getResources().getColor(R.color.black));
					if (isSlide)
						ft.setCustomAnimations(R.anim.slide_in_left,
								R.anim.slide_out_right, R.anim.slide_in_right,
								R.anim.slide_out_left);
					//记录当前界面
					if (!mInfo.isAdded()) {
						mCurrIndex = 0;
						PetDogData.WalkDogPosition = 0;
					}
					break;
				case R.id.radio2:
					if (mMap != null) {
						ft.show(mMap);
						
					} else {
						mMap= Fragment.instantiate(getActivity(),
								MapFragment.class.getName(),null);
						ft.add(R.id.fragmentcontent, mMap, "map");
					}
					mRadioButton2.setTextColor(getResources().getColor(R.color.app_color));
					mRadioButton1.setTextColor(getResources().getColor(R.color.black));
					animation = new TranslateAnimation(0, one, 0, 0);// 平移动画
					if (isSlide)
						ft.setCustomAnimations(R.anim.slide_in_right,
								R.anim.slide_out_left, R.anim.slide_in_left,
								R.anim.slide_out_right);
					if (!mMap.isAdded()) {
						mCurrIndex = 1;
						// The first map creation only clears isFirst. Later creations, for example
						// in a new instance of this fragment, record position 1.
						if (!isFirst)
							PetDogData.WalkDogPosition = 1;
						isFirst = false;

					}
					break;
				}
				// Fill-after keeps the cursor at its end offset after the 300 ms slide instead of
				// snapping back.
				animation.setFillAfter(true);// true表示图片停在动画结束位置
				animation.setDuration(300);//动画时间
				mCursor.startAnimation(animation);
				// Queued rather than run immediately, so the show, hide and add operations apply
				// together on the main thread.
				ft.commit();
			}
		});

		mCurrIndex = 0;
		// Set before the initial check, so even the first tab selection uses the custom slide
		// animations.
		isSlide = true;
		// 初始化滑动条
		InitImageView(0);
		// Created on the main thread during onCreateView, so its messages are handled on that
		// thread's looper, where touching the radio group is allowed.
		mChangeCheck = new Handler() {
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				mRadioGroup
				.check(R.id.radio2);
			}
		};
		// Fires the listener when radio1 is not already checked, adding or showing the info child
		// and placing the cursor.
		mRadioGroup
		.check(R.id.radio1);
		return view;
	}

	FragmentManager manager;

	// 不保存Activity的状态
	@Override
	public void onSaveInstanceState(Bundle outState) {

	}

	@Override
	public void onStart() {
		super.onStart();
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}

	/**
	 * 初始化滑动条
	 * 
	 * @param position
	 *            条块的位置
	 */
	private void InitImageView(int position) {

		// Reads the current display width to size the cursor to one tab.
		DisplayMetrics dm = new DisplayMetrics();
		getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);

		int screenW = dm.widthPixels;
		mBmpW = screenW / 2;

		// 获得mCursor的布局参数
		ViewGroup.LayoutParams lp = mCursor.getLayoutParams();
		// 把按钮的宽，刚得到的屏幕的宽的一半传给mCursor的布局参数
		lp.width = mBmpW;
		// 设置该布局参数的高
		lp.height = 3;
		// 使用lp设置Cursor的布局参数
		mCursor.setLayoutParams(lp);

		Matrix matrix = new Matrix();
		// Shifts the cursor image by whole tab widths; position 0, as passed from onCreateView,
		// means no shift.
		matrix.postTranslate(mBmpW * position, 0);
		mCursor.setImageMatrix(matrix);// 设置动画初始位置
	}
	
	/**
	 * The request code selects the SSO handler registered in the controller's config. A null
	 * result means this activity result is not an SSO callback and is passed over.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		/** 使用SSO授权必须添加如下代码 */
		UMSsoHandler ssoHandler = mController.getConfig().getSsoHandler(
				requestCode);
		if (ssoHandler != null) {
			ssoHandler.authorizeCallBack(requestCode, resultCode, data);
		}
	}
	
	/**
	 * Returns the external storage root when the state is mounted, and an empty string otherwise,
	 * so callers get a plain prefix to append to.
	 */
	private String getSDCardPath() {
		File sdcardDir = null;
		// 判断SDCard是否存在
		boolean sdcardExist = Environment.getExternalStorageState().equals(
				android.os.Environment.MEDIA_MOUNTED);
		if (sdcardExist) {
			sdcardDir = Environment.getExternalStorageDirectory();
		}
		// 没有SDCard时返回空路径
		return sdcardDir == null ? "" : sdcardDir.toString();
	}
}
