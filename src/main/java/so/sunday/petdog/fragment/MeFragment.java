package so.sunday.petdog.fragment;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import so.sunday.petdog.R;
import so.sunday.petdog.activity.DogData;
import so.sunday.petdog.activity.MyBackPack;
import so.sunday.petdog.activity.MyDynamic;
import so.sunday.petdog.activity.MyOrder;
import so.sunday.petdog.activity.Settings;
import so.sunday.petdog.utils.PetDogData;
import so.sunday.petdog.utils.PetDogSharedPreferences;
import so.sunday.petdog.view.LoginDialog;

/**
 * Page 4 of the main screen ("我"): the user's avatar, nickname and level from the stored profile
 * (a "点击登录" prompt when logged out) and the entries 我的动态, 我的背包, 我的订单, 设置 and
 * 狗狗资料. The first three show a "new" mark while their stored flag is set; the screens they
 * open clear the flag and send {@link #handler} what 0, which refreshes this page.
 */
public class MeFragment extends Fragment implements View.OnClickListener {
	/** The page shown now (null while no view exists); {@link #handler} refreshes it. */
	private static MeFragment sShown;

	/**
	 * what 0: re-read the "new" flags and the profile and redraw. Made when the class is loaded,
	 * so callers can send to it before any page exists (then nothing is redrawn; the page reads
	 * the flags when it is shown).
	 */
	public static Handler handler = new Handler(Looper.getMainLooper()) {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (msg.what == 0 && sShown != null) {
				sShown.refresh();
			}
		}
	};

	protected ImageLoader imageLoader = ImageLoader.getInstance();
	private DisplayImageOptions options;

	private ImageView mHeadView;
	private TextView mName, mLevel;
	private TextView mNewDynamic, mNewBackpack, mNewOrder;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.fragment_me, container, false);
		options = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.find_business_headportrait_default_4_bg)
				.showImageForEmptyUri(R.drawable.find_business_headportrait_default_4_bg)
				.showImageOnFail(R.drawable.find_business_headportrait_default_4_bg)
				.cacheInMemory(true)
				.cacheOnDisc(true)
				.considerExifParams(true)
				.bitmapConfig(Bitmap.Config.RGB_565)
				.build();
		if (!imageLoader.isInited()) {
			imageLoader.init(ImageLoaderConfiguration.createDefault(getActivity()));
		}
		setViews(v);
		sShown = this;
		refresh();
		return v;
	}

	private void setViews(View v) {
		mHeadView = (ImageView) v.findViewById(R.id.head_view);
		mName = (TextView) v.findViewById(R.id.name);
		mLevel = (TextView) v.findViewById(R.id.level);
		mNewDynamic = (TextView) v.findViewById(R.id.text1);
		mNewBackpack = (TextView) v.findViewById(R.id.text2);
		mNewOrder = (TextView) v.findViewById(R.id.text3);
		mHeadView.setOnClickListener(this);
		mName.setOnClickListener(this);
		v.findViewById(R.id.my_dynamic).setOnClickListener(this);
		v.findViewById(R.id.my_backpack).setOnClickListener(this);
		v.findViewById(R.id.my_order).setOnClickListener(this);
		v.findViewById(R.id.settings).setOnClickListener(this);
		v.findViewById(R.id.dog_data).setOnClickListener(this);
	}

	@Override
	public void onResume() {
		super.onResume();
		// A login or logout may have happened on another screen.
		refresh();
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		if (sShown == this) {
			sShown = null;
		}
	}

	/** Redraws the profile header and the three "new" marks from the stored data. */
	private void refresh() {
		if (mName == null || getActivity() == null) {
			return;
		}
		if (PetDogData.UID.length() == 0) {
			mName.setText("点击登录");
			mLevel.setVisibility(View.GONE);
			imageLoader.displayImage(null, mHeadView, options);
		} else {
			String nickname = PetDogSharedPreferences.getUidDarta(getActivity(), "nickname");
			if (nickname.length() == 0) {
				nickname = PetDogSharedPreferences.getUidDarta(getActivity(), "phone");
			}
			mName.setText(nickname);
			mLevel.setText("LV." + PetDogSharedPreferences.getUidDarta(getActivity(), "level"));
			mLevel.setVisibility(View.VISIBLE);
			showImage(mHeadView, PetDogSharedPreferences.getUidDarta(getActivity(), "avatar"));
		}
		mNewDynamic.setVisibility(PetDogSharedPreferences.getDynamic(getActivity()) ? View.VISIBLE : View.GONE);
		mNewBackpack.setVisibility(PetDogSharedPreferences.getBackpack(getActivity()) ? View.VISIBLE : View.GONE);
		mNewOrder.setVisibility(PetDogSharedPreferences.getOrder(getActivity()) ? View.VISIBLE : View.GONE);
	}

	/** Absolute "http" paths are loaded as they are, others under APP_URL; "" shows the default. */
	private void showImage(ImageView view, String imgUrl) {
		String url = null;
		if (imgUrl.startsWith("http")) {
			url = imgUrl;
		} else if (imgUrl.length() > 0) {
			url = PetDogData.APP_URL + imgUrl;
		}
		imageLoader.displayImage(url, view, options);
	}

	@Override
	public void onClick(View v) {
		boolean loggedIn = PetDogData.UID.length() > 0;
		switch (v.getId()) {
		case R.id.head_view:
		case R.id.name:
		case R.id.dog_data:
			if (loggedIn) {
				startActivity(new Intent(getActivity(), DogData.class));
			} else {
				LoginDialog.createProgressDialog(getActivity());
			}
			break;
		case R.id.my_dynamic:
			if (loggedIn) {
				startActivity(new Intent(getActivity(), MyDynamic.class));
			} else {
				LoginDialog.createProgressDialog(getActivity());
			}
			break;
		case R.id.my_backpack:
			if (loggedIn) {
				startActivity(new Intent(getActivity(), MyBackPack.class));
			} else {
				LoginDialog.createProgressDialog(getActivity());
			}
			break;
		case R.id.my_order:
			if (loggedIn) {
				startActivity(new Intent(getActivity(), MyOrder.class));
			} else {
				LoginDialog.createProgressDialog(getActivity());
			}
			break;
		case R.id.settings:
			startActivity(new Intent(getActivity(), Settings.class));
			break;
		}
	}
}
