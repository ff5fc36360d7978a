/*
 * Shows one goods item, lets the user choose attribute values, quantity, coupon and payment
 * method, then creates an order and opens a payment screen. onCreate builds the views and sends
 * request flag 0 to onGetData. The response reaches getData(String, boolean), which fills
 * businessDetailsDao, puts the first value of each attribute into ids and prices, and attaches
 * MyAdapterList; each list row builds a MyAdapterGrid. The totals are recomputed from fields
 * shared by the click handlers, the text watcher, onActivityResult and the grid adapter:
 * mAmountInt, mPriceNow, mCouponMoney and prices. Pressing mOk sends flag 1 or 2, whose response
 * opens PayDemoActivity or WeixinPay depending on mPay.
 */
package so.sunday.petdog.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alipay.sdk.pay.demo.PayDemoActivity;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingProgressListener;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import so.sunday.petdog.R;
import so.sunday.petdog.dao.BusinessDetailsAlbumDao;
import so.sunday.petdog.dao.BusinessDetailsAttrValueDao;
import so.sunday.petdog.dao.BusinessDetailsAttrsDao;
import so.sunday.petdog.dao.BusinessDetailsDao;
import so.sunday.petdog.dao.FindBusinessesGoodsDao;
import so.sunday.petdog.tools.PressEffect;
import so.sunday.petdog.utils.JsonTools;
import so.sunday.petdog.utils.NetTools;
import so.sunday.petdog.utils.NormalPostRequest;
import so.sunday.petdog.utils.PetDogData;
import so.sunday.petdog.utils.PetDogPublic;
import so.sunday.petdog.utils.PetDogSharedPreferences;
import so.sunday.petdog.view.ImageCycleViewBusiness;
import so.sunday.petdog.view.ImageCycleViewDynamic;
import so.sunday.petdog.view.LoadingDialog;
import so.sunday.petdog.view.LoginDialog;
import so.sunday.petdog.view.MyGrid;
import so.sunday.petdog.view.MyList;

/**
 * Activity for one goods item; it is its own click listener for the back button, quantity buttons,
 * coupon row and both payment choices, dispatched by view id in onClick.
 */
public class ProductDetails extends Activity implements View.OnClickListener {
	/**
	 * Set in onCreate, so it holds the most recently created instance for code that reaches it
	 * statically.
	 */
	public static ProductDetails instance;
	private MyList mListView;
	private LinearLayout mSelect;
	private ImageView image;
	private ImageView mOk;
	private LinearLayout mCouponPress;
	private TextView mMoney;
	private ImageView mAdd, mLess;
	private EditText mAmount;
	private ImageView mPayAlipay, mPayWechat;
	/**
	 * Quantity; the add and less buttons keep it between 1 and 99, and the text watcher turns a
	 * typed 0 back into 1.
	 */
	private int mAmountInt = 1;
	private ImageCycleViewBusiness mHeadImage;
	private TextView mName;
	private ImageView mHead;
	private TextView mXinghao;
	private TextView mDescription;
	private TextView mPhone;
	private TextView mMoneySum;
	private TextView mCoupon;
	private RelativeLayout mBackButton;
	private TextView mBackTitle, mBackConfirm;
	/**
	 * At most two decimals with trailing zeros dropped, so 12.5f formats as "12.5" and 30.0f as
	 * "30".
	 */
	DecimalFormat df = new DecimalFormat("#.##");
	private String name, price, intro;
	/**
	 * Base price parsed from the details response; mPriceNow is built on top of it.
	 */
	private float mPrice = 0;
	private DisplayImageOptions options;
	protected ImageLoader imageLoader = ImageLoader.getInstance();
	/**
	 * Coupon amount taken off the total; mCouponId stays empty until a coupon comes back, and an
	 * empty id picks request flag 1 instead of 2.
	 */
	private float mCouponMoney = 0;
	private String mCouponId = "";
	private BusinessDetailsDao businessDetailsDao = new BusinessDetailsDao();
	private MyAdapterList mListAdapter;
	private ArrayList<Float> mPrices = new ArrayList<>();
	/**
	 * Unit price including the chosen attribute prices, for example base 10 plus attribute prices
	 * 2 and 3 gives 15; quantity 2 then shows 30, and a 5 coupon leaves 25.
	 */
	private float mPriceNow = 0;
	/**
	 * 0 selects the "alipay" type and PayDemoActivity, 1 selects "wxpay" and WeixinPay; pay1 and
	 * pay2 in onClick switch it.
	 */
	private int mPay = 0;
    /**
     * Album from the details response; the cycle view click listener reads every path from it.
     */
    private ArrayList<BusinessDetailsAlbumDao> pics;
    /**
     * prices and ids run in parallel with one slot per attribute row, in the order of the
     * response's attrs array; getData seeds them and a grid click replaces a slot.
     */
    private   ArrayList<Float> prices = new ArrayList<>();
    private   ArrayList<String> ids = new ArrayList<>();
    private  String id;
    /**
     * Holds the goods model shown in mXinghao, not the payment type, which the touch listener
     * keeps in its own local variable.
     */
    private  String type;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// A window feature has to be requested before setContentView, or the platform throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_product_details_list);
		// The loading dialog opened here is closed at the end of getData or in the request's error
		// listener.
		LoadingDialog.createProgressDialog(ProductDetails.this);
		instance=this;
		// The same placeholder shows while loading, for an empty URI and on failure; RGB_565 uses
		// two bytes per pixel instead of four.
		options = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.shop_photo) // resource or
															// drawable
				.showImageForEmptyUri(R.drawable.shop_photo) // resource or
																// drawable
				.showImageOnFail(R.drawable.shop_photo) // resource or drawable
				.cacheInMemory(true).cacheOnDisc(true)
				.considerExifParams(true).bitmapConfig(Bitmap.Config.RGB_565)
				.build();
		// The image loader must be initialised before showImage calls displayImage.
		imageLoader.init(ImageLoaderConfiguration.createDefault(this));
		setBackView();
		setViews();
		// Flag 0 loads the goods details; the goods id comes from the starting intent's "id"
		// extra.
		onGetData(0, PetDogData.INTERFACE_URL + "Goods/detail",getIntent().getStringExtra("id"));
	}

	private void setViews() {
		mListView = (MyList) findViewById(R.id.list);
		mSelect = (LinearLayout) findViewById(R.id.select);
		image = (ImageView) findViewById(R.id.view_pager2);
		mOk = (ImageView) findViewById(R.id.ok);
		// A touch listener, not a click listener, so the button can darken on press, brighten on
		// release or cancel, and place the order only on release.
		mOk.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					PressEffect.changeLight((ImageView) v, -80);
					break;
				case MotionEvent.ACTION_UP:
					PressEffect.changeLight((ImageView) v, 0);
					// With no user id a login dialog opens and no order is sent.
					if (PetDogData.UID.length() == 0) {
						LoginDialog.createProgressDialog(ProductDetails.this);
					} else {
						String type;
						if (mPay == 0) {
							type = "alipay";
						} else {
							type = "wxpay";
						}
						Log.e("tracelog",mAmountInt+"           .."+type);
						// The goods id, name and intro come from businessDetailsDao, which getData
						// fills, so ordering depends on the details having loaded; the coupon id
						// is only sent by flag 2.
						if(mCouponId.length()<1){
							onGetData(1,
									PetDogData.INTERFACE_URL + "Order/create",
									PetDogData.UID, businessDetailsDao.getId(),
									mAmountInt + "", "", businessDetailsDao
											.getName(), businessDetailsDao
											.getIntro(), type);
						}else{
							onGetData(2,
									PetDogData.INTERFACE_URL + "Order/create",
									PetDogData.UID, businessDetailsDao.getId(),
									mAmountInt + "", mCouponId, businessDetailsDao
											.getName(), businessDetailsDao
											.getIntro(), type);
						}
					}
					break;
				case MotionEvent.ACTION_CANCEL:
					PressEffect.changeLight((ImageView) v,0);
					break;
				}
		

				// Returning true consumes the gesture, so this listener keeps receiving the
				// release that triggers the order.
				return true;
			}
		});
		mCouponPress = (LinearLayout) findViewById(R.id.coupon_press);
		mMoney = (TextView) findViewById(R.id.money);
		mAdd = (ImageView) findViewById(R.id.add);
		mLess = (ImageView) findViewById(R.id.less);
		mAmount = (EditText) findViewById(R.id.edittext);
		mPayAlipay = (ImageView) findViewById(R.id.pay1);
		mPayWechat = (ImageView) findViewById(R.id.pay2);
		mHeadImage = (ImageCycleViewBusiness) findViewById(R.id.view_pager);
		mName = (TextView) findViewById(R.id.name);
		mHead = (ImageView) findViewById(R.id.image);
		mXinghao = (TextView) findViewById(R.id.xinghao);
		mDescription = (TextView) findViewById(R.id.description);
		mPhone = (TextView) findViewById(R.id.phone);
		mMoneySum = (TextView) findViewById(R.id.money_sum);
		mCoupon = (TextView) findViewById(R.id.coupon);
		// The phone shown is the value saved under the "phone" key in the app's preferences.
		mPhone.setText(PetDogSharedPreferences.getUidDarta(this, "phone"));
		mCouponPress.setOnClickListener(this);
		// Places the cursor after the first character of the quantity field.
		mAmount.setSelection(1);
		mAmount.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start,
					int count, int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {
				// Text that does not parse, such as an empty field while the user is retyping,
				// throws into the empty catch, leaving mAmountInt and the totals as they were.
				try {
					mAmountInt = Integer.parseInt(mAmount.getText().toString()
							.trim());
					// The add image turns to its limit look at 99 and the less image at 1,
					// matching the bounds the buttons enforce.
					if (mAmountInt == 99) {
						mAdd.setBackgroundResource(R.drawable.find_business_goodsdetails_amount_add_18_btn_up);
					} else {
						mAdd.setBackgroundResource(R.drawable.find_business_goodsdetails_amount_add_19_btn_down);
					}

					if (mAmountInt == 1) {
						mLess
								.setBackgroundResource(R.drawable.find_business_goodsdetails_amount_less_17_btn_up);
					} else {
						mLess
								.setBackgroundResource(R.drawable.find_business_goodsdetails_amount_less_16_btn_down);
					}
					// setText here runs this watcher again, which parses "1" and redraws the
					// buttons and totals.
					if (mAmountInt == 0) {
						mAmountInt = 1;
						mAmount.setText("1");
						mLess
								.setBackgroundResource(R.drawable.find_business_goodsdetails_amount_less_17_btn_up);
					}
					// Line total is quantity times unit price; the payable sum subtracts the
					// coupon and shows "0元" when that is not positive.
					mMoney.setText(df.format(mAmountInt * mPriceNow) + "元");
					float sum = mAmountInt * mPriceNow - mCouponMoney;
					if (sum > 0) {
						mMoneySum.setText(df.format(sum) + "元");
					} else {
						mMoneySum.setText("0元");
					}
				} catch (Exception e) {

				}

			}
		});
		mAdd.setOnClickListener(this);
		mLess.setOnClickListener(this);
		mPayAlipay.setOnClickListener(this);
		mPayWechat.setOnClickListener(this);
	}

	private void setBackView() {
		mBackButton = (RelativeLayout) this.findViewById(R.id.button_back);
		mBackTitle = (TextView) this.findViewById(R.id.button_title);
		mBackConfirm = (TextView) this.findViewById(R.id.button_confirm);
		mBackTitle.setText("订单详情");
		mBackConfirm.setText("");
		mBackButton.setOnClickListener(this);

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.button_back:
			this.onBackPressed();
			break;
		case R.id.add:
			// At 99 only a toast is shown; otherwise the quantity rises and setText also runs the
			// text watcher, which redraws the same totals.
			if (mAmountInt == 99) {
				Toast.makeText(ProductDetails.this, "数量不能超过99!",Toast.LENGTH_SHORT ).show();
			} else {
				mAmountInt++;
				if (mAmountInt == 99) {
					mAdd
							.setImageResource(R.drawable.find_business_goodsdetails_amount_add_18_btn_up);
				}
				mLess
						.setImageResource(R.drawable.find_business_goodsdetails_amount_less_16_btn_down);
				mAmount.setText(mAmountInt + "");
				// Keeps the cursor after the last digit instead of at the start of the new text.
				mAmount.setSelection(mAmount.getText().length());
				mMoney.setText(df.format(mAmountInt * mPriceNow) + "元");
				float sum = mAmountInt * mPriceNow - mCouponMoney;
				Log.e("tracelog",sum+"                 lldd"+"  "+mPriceNow+"  "+mAmountInt+"   "+mCouponMoney);
				if (sum > 0) {
					mMoneySum.setText(df.format(sum) + "元");
				} else {
					mMoneySum.setText("0元");
				}
			}
			break;
		case R.id.less:
			// Mirror of the add case, stopping at 1.
			if (mAmountInt == 1) {
				Toast.makeText(ProductDetails.this, "数量不能小于1!",Toast.LENGTH_SHORT ).show();
			} else {
				mAmountInt--;
				if (mAmountInt == 1) {
					mLess
							.setImageResource(R.drawable.find_business_goodsdetails_amount_less_17_btn_up);
				}
				mAdd
						.setImageResource(R.drawable.find_business_goodsdetails_amount_add_19_btn_down);
				mAmount.setText(mAmountInt + "");
				mAmount.setSelection(mAmount.getText().length());
				mMoney.setText(df.format(mAmountInt * mPriceNow) + "元");
				float sum = mAmountInt * mPriceNow - mCouponMoney;
				if (sum > 0) {
					mMoneySum.setText(df.format(sum) + "元");
				} else {
					mMoneySum.setText("0元");
				}
			}
			break;
		case R.id.coupon_press:
			if (PetDogData.UID.length() == 0) {
				LoginDialog.createProgressDialog(ProductDetails.this);
			}else{
		
			// Request code 1; onActivityResult only acts when the coupon screen returns result
			// code 3.
			startActivityForResult(new Intent(ProductDetails.this, Coupon.class), 1);
			}
			break;
		case R.id.pay1:
			// Choosing a method only swaps the two check images and records mPay; the order reads
			// mPay when it is sent.
			mPay = 0;
			mPayAlipay
					.setImageResource(R.drawable.find_business_goodsdetails_paymentmethod_check_21_btn_down);
			mPayWechat
					.setImageResource(R.drawable.find_business_goodsdetails_paymentmethod_check_22_btn_up);
			break;
		case R.id.pay2:
			mPay = 1;
			mPayAlipay
					.setImageResource(R.drawable.find_business_goodsdetails_paymentmethod_check_22_btn_up);
			mPayWechat
					.setImageResource(R.drawable.find_business_goodsdetails_paymentmethod_check_21_btn_down);
			break;
		}

	}


	/**
	 * Any album image click opens PullViewPager with every album path, whatever position was
	 * clicked.
	 */
	private ImageCycleViewDynamic.ImageCycleViewListener mAdCycleViewListener = new ImageCycleViewDynamic.ImageCycleViewListener() {

		@Override
		public void onImageClick(int position, View imageView) {
			
	       Intent intent = new Intent(ProductDetails.this,PullViewPager.class);
	       ArrayList<String> list = new ArrayList<>();
	       for (int i = 0; i < pics.size(); i++) {
		list.add(pics.get(i).getPath());
	}
	       intent.putStringArrayListExtra("list", list);
	       startActivity(intent);
		}

	};

	/**
	 * Paths from the server are relative, so APP_URL is prefixed; the loading and progress
	 * callbacks do nothing.
	 */
	private void showImage(ImageView image, String path) {

		imageLoader.displayImage(PetDogData.APP_URL + path, image, options,
				new SimpleImageLoadingListener() {

					@Override
					public void onLoadingStarted(String imageUri, View view) {

					}

					@Override
					public void onLoadingFailed(String imageUri, View view,
							FailReason failReason) {

					}

					@Override
					public void onLoadingComplete(String imageUri, View view,
							Bitmap loadedImage) {
					}
				}, new ImageLoadingProgressListener() {

					@Override
					public void onProgressUpdate(String imageUri, View view,
							int current, int total) {

					}

				});
	}

	private FindBusinessesGoodsDao getData(String data) {

		JSONObject jsonObject = JsonTools.getJsonObject(data);
		FindBusinessesGoodsDao findBusinessesGoodsDao = new FindBusinessesGoodsDao();
		findBusinessesGoodsDao.setJson(data);
		try {
			findBusinessesGoodsDao.setCreate_time(jsonObject
					.getString("create_time"));
			findBusinessesGoodsDao.setId(jsonObject.getString("id"));
			findBusinessesGoodsDao.setIntro(jsonObject.getString("intro"));
			findBusinessesGoodsDao.setModel(jsonObject.getString("model"));
			findBusinessesGoodsDao.setName(jsonObject.getString("name"));
			findBusinessesGoodsDao.setNumber(jsonObject.getString("number"));
			findBusinessesGoodsDao.setOriginal_price(jsonObject
					.getString("original_price"));
			findBusinessesGoodsDao.setPrice(jsonObject.getString("price"));
			findBusinessesGoodsDao.setSales_volume(jsonObject
					.getInt("sales_volume"));
			String album = jsonObject.getString("album");
			ArrayList<BusinessDetailsAlbumDao> businessDetailsAlbumDaos = new ArrayList<>();
			if (!album.equals("") && !album.equals("null") && album != null
					&& !album.equals("[]")) {
				JSONArray jsonArray = JsonTools.getJSONArray(album);
				for (int i = 0; i < jsonArray.length(); i++) {
					BusinessDetailsAlbumDao businessDetailsAlbumDao = new BusinessDetailsAlbumDao();
					businessDetailsAlbumDao.setJson(jsonArray.get(i).toString());
					try {
						businessDetailsAlbumDao.setImg_height(jsonArray
								.getJSONObject(i).getString("img_height"));
						businessDetailsAlbumDao.setPath(jsonArray
								.getJSONObject(i).getString("path"));
						businessDetailsAlbumDao.setImg_width(jsonArray
								.getJSONObject(i).getString("img_width"));
					} catch (Exception e) {
						Log.e("tracelog",e.getMessage()+"          //4");
					}
					businessDetailsAlbumDaos.add(businessDetailsAlbumDao);
				}
			}
			findBusinessesGoodsDao.setAlbum(businessDetailsAlbumDaos);
		} catch (Exception e) {
			Log.e("tracelog",e.getMessage()+"          //3");
		}
		return findBusinessesGoodsDao;
	}
	/**
	 * Result code 3 carries the coupon's "money" and "id"; the total is recomputed at once, for
	 * example unit 15, quantity 2 and coupon 40 give -10, shown as "0元".
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
	        super.onActivityResult(requestCode, resultCode, data);
	        if (resultCode == 3) {
	            String money = data.getStringExtra("money");
	            mCouponMoney = Float.parseFloat(money);
	            mCouponId = data.getStringExtra("id");
	            mCoupon.setText("抵用优惠券"+money+"元");
	            float sum = mAmountInt * mPriceNow - mCouponMoney;
				if (sum > 0) {
					mMoneySum.setText(df.format(sum) + "元");
				} else {
					mMoneySum.setText("0元");
				}
	        }
	}
	/**
	 * 申请网络
	 *
	 */
	private void onGetData(final int flag, String... data) {
		// Sends one POST through the app's Volley queue. data[0] is always the endpoint path, signed
		// by NetTools.getUserSignature. Flag 0 loads goods details, with data[1] as the goods id.
		// Flags 1 and 2 create an order, with data[1..7] as uid, goods id, quantity, coupon id,
		// name, intro and payment type, and only flag 2 sends the coupon id. data[5] and data[6]
		// are read again in the response to label the payment screen.
		final Map<String, String> params = new HashMap<String, String>();
		// The endpoint is turned into a signed URL before any parameters are added.
		String url = NetTools.getUserSignature(data[0], this);

		switch (flag) {
		case 0:
			params.put("goods_id", data[1]);
			break;
		case 1:
			// Builds a bracketed, comma separated list from ids, for example ids "5" and "9" give
			// "[5,9]"; with no attributes it is "[]".
			String s = "[";
			for (int i = 0; i < ids.size(); i++) {

				if(i==ids.size()-1){
					s=s+ids.get(i);
				}else{
					s=s+ids.get(i)+",";
				}

			}
			s=s+"]";
			params.put("uid", data[1]);
			params.put("goods_id", data[2]);
			params.put("number", data[3]);
			Log.e("tracelog", data[4]+"                 //?");
			params.put("payment",data[7]);
			params.put("goods_attr_ids",s);
			break;
		case 2:
			String a = "[";
			for (int i = 0; i < ids.size(); i++) {

				if(i==ids.size()-1){
					a=a+ids.get(i);
				}else{
					a=a+ids.get(i)+",";
				}

			}
			a=a+"]";
			params.put("uid", data[1]);
			params.put("goods_id", data[2]);
			params.put("number", data[3]);
			params.put("goods_attr_ids",a);
			params.put("payment",data[7]);
			params.put("coupon_id", data[4]);
			break;
		}
		// Every call goes through the app's one request queue.
		RequestQueue mQueue = NetTools.getRequestQueue(this);
		// Both listeners run on the response; the error listener toasts and closes the loading
		// dialog.
		Request<JSONObject> request = new NormalPostRequest(url,

		new Response.Listener<JSONObject>() {

			@Override
			public void onResponse(JSONObject response) {
				Log.d("tracelog", "response -> " + response.toString());
				// flagResult starts empty, so a response without "Result" matches neither the
				// success nor the login branch and nothing happens.
				String flagResult = "";
				String flagData = null;
				switch (flag) {
				case 0:
					try {
						flagResult = response.getString("Result");
						flagData = response.getString("data");
					} catch (JSONException e) {
						e.printStackTrace();
					}
					// A Result ending in "1" is handled as success and one ending in "-2" opens
					// the login dialog.
					if (flagResult.endsWith("1")) {
						getData(flagData, true);
					} else if(flagResult.endsWith("-2")){
						LoginDialog.createProgressDialog( ProductDetails. this);
					}
					break;
				case 1:
					try {
						flagResult = response.getString("Result");
						flagData = response.getString("data");
					} catch (JSONException e) {
						e.printStackTrace();
					}
					Log.e("tracelog", flagData+"               dddd");
					if (flagResult.endsWith("1")) {
						// The order data supplies order_amount and order_id for the payment
						// screen; if either is missing the empty catch skips the remaining extras
						// and the screen still opens.
						JSONObject jsonObject =JsonTools.getJsonObject(flagData);
						if(mPay==0){
							Intent intent = new Intent(ProductDetails.this,PayDemoActivity.class);
							intent.putExtra("name", data[5]);
							intent.putExtra("description", data[6]);
							try {
								  intent.putExtra("money",jsonObject.getString("order_amount"));
								  intent.putExtra("order_id",jsonObject.getString("order_id"));
								  intent.putExtra("payment","alipay");
								  Log.e("tracelog", jsonObject.getString("order_id")+"      //");
							} catch (Exception e) {
								
							}
							startActivity(intent);
						}else{
							Intent intent = new Intent(ProductDetails.this,WeixinPay.class);
							intent.putExtra("name", data[5]);
							intent.putExtra("description", data[6]);
							try {
								  intent.putExtra("money",jsonObject.getString("order_amount"));
								  intent.putExtra("order_id",jsonObject.getString("order_id"));
								  intent.putExtra("payment","wexinpay");
								  Log.e("tracelog", jsonObject.getString("order_id")+"      //");
							} catch (Exception e) {
								
							}
							startActivity(intent);
						}
					} else if(flagResult.endsWith("-2")){
						LoginDialog.createProgressDialog( ProductDetails. this);
					}
					
					break;
					
				case 2:
					try {
						flagResult = response.getString("Result");
						flagData = response.getString("data");
					} catch (JSONException e) {
						e.printStackTrace();
					}
					Log.e("tracelog", flagData+"               dddd");
					if (flagResult.endsWith("1")) {
						JSONObject jsonObject =JsonTools.getJsonObject(flagData);
						if(mPay==0){
							Intent intent = new Intent(ProductDetails.this,PayDemoActivity.class);
							intent.putExtra("name", data[5]);
							intent.putExtra("description", data[6]);
							try {
								  intent.putExtra("money",jsonObject.getString("order_amount"));
								  intent.putExtra("order_id",jsonObject.getString("order_id"));
								  intent.putExtra("payment","alipay");
							} catch (Exception e) {
								
							}
							startActivity(intent);
						}else{
							Intent intent = new Intent(ProductDetails.this,WeixinPay.class);
							intent.putExtra("name", data[5]);
							intent.putExtra("description", data[6]);
							try {
								  intent.putExtra("money",jsonObject.getString("order_amount"));
								  intent.putExtra("order_id",jsonObject.getString("order_id"));
								  intent.putExtra("payment","wexinpay");
								  Log.e("tracelog", jsonObject.getString("order_id")+"      //");
							} catch (Exception e) {
								
							}
							startActivity(intent);
						}
					} else if(flagResult.endsWith("-2")){
						LoginDialog.createProgressDialog( ProductDetails. this);
					}
					
					break;

				default:
					break;
				}

			}
		}, new Response.ErrorListener() {

			@Override
			public void onErrorResponse(VolleyError error) {
				// A network failure toasts and closes the loading dialog, so the screen is not
				// left waiting.
				Log.e("tracelog", error.getMessage()+"      //");
				    PetDogPublic.showToast(ProductDetails.this,
				    "网络连接失败!");
				LoadingDialog.removeLoddingDialog();
			}
		}, params);
		mQueue.add(request);
	}
	/**
	 * 解析JSON并加入Adapter
	 * 
	 * @param data
	 */
	protected void getData(String data, boolean b) {
		Log.e("tracelog", "data=" + data);
		// Empty text, "null" and "[]" skip parsing, but the code after this block still runs on
		// whatever businessDetailsDao already holds.
		if (!data.equals("") && !data.equals("null") && data != null
				&& !data.equals("[]")) {
			JSONObject jsonObject = JsonTools.getJsonObject(data);
			// album and attrs default to empty strings, so a missing key further down leaves the
			// lists empty rather than unset.
			String attrs = "";
			String album  = "";
			// getString throws on a missing key, which skips every setter after it in this block.
			try {
				businessDetailsDao.setId(jsonObject.getString("id"));
				businessDetailsDao.setShop_id(jsonObject.getString("shop_id"));
				businessDetailsDao.setName(jsonObject.getString("name"));
				businessDetailsDao.setIntro(jsonObject.getString("intro"));
				businessDetailsDao.setModel(jsonObject.getString("model"));
				businessDetailsDao.setOriginal_price(jsonObject
						.getString("original_price"));
				businessDetailsDao.setPrice(jsonObject
						.getString("price"));
				businessDetailsDao.setNumber(jsonObject
						.getString("number"));
				businessDetailsDao.setSales_volume(jsonObject
						.getString("sales_volume"));
				businessDetailsDao.setIs_recommend(jsonObject
						.getString("is_recommend"));
				
				album= jsonObject
						.getString("album");
				attrs = jsonObject
						.getString("attrs");
			} catch (Exception e) {
				Log.e("tracelog", e.getMessage() + "   //1");
			}
          
            
			ArrayList<BusinessDetailsAlbumDao> businessDetailsAlbumDaos = new ArrayList<>();
			if (!album.equals("") && !album.equals("null")
					&& album != null && !album.equals("[]")) {
				JSONArray jsonArray2 = JsonTools.getJSONArray(album);
				// An album entry with a missing field is still added, holding the fields read
				// before the failure.
				for (int i = 0; i < jsonArray2.length(); i++) {
					BusinessDetailsAlbumDao businessDetailsAlbumDao = new BusinessDetailsAlbumDao();
					try {
						businessDetailsAlbumDao.setId(jsonArray2
								.getJSONObject(i).getString("id"));
						businessDetailsAlbumDao.setPath(jsonArray2
								.getJSONObject(i).getString("path"));
						businessDetailsAlbumDao
								.setImg_width(jsonArray2
										.getJSONObject(i).getString(
												"img_width"));
						businessDetailsAlbumDao
								.setImg_height(jsonArray2
										.getJSONObject(i).getString(
												"img_height"));

					} catch (Exception e) {
						Log.e("tracelog", e.getMessage() + "   //2");
					}
					
					businessDetailsAlbumDaos.add(businessDetailsAlbumDao);
				
				}
			}
			businessDetailsDao.setAlbum(businessDetailsAlbumDaos);

			// Each attribute becomes a BusinessDetailsAttrsDao with its row position and a list of
			// values, each value holding a price, a label and a goods_attr_id.
			ArrayList<BusinessDetailsAttrsDao> businessDetailsLists = new ArrayList<>();
			if (!attrs.equals("") && !attrs.equals("null")
					&& attrs != null && !attrs.equals("[]")) {
				JSONArray jsonArray2 = JsonTools.getJSONArray(attrs);
				for (int i = 0; i < jsonArray2.length(); i++) {
					BusinessDetailsAttrsDao   mBusinessDetailsAttrsDao = new BusinessDetailsAttrsDao();
					// Defaults to empty so a missing attr_value gives the attribute an empty value
					// list.
					String attr_value="";
					try {
						mBusinessDetailsAttrsDao
								.setAttr_name(jsonArray2.getJSONObject(
										i).getString("attr_name"));
						mBusinessDetailsAttrsDao.setPosition(i);
						attr_value=jsonArray2.getJSONObject(
								i).getString("attr_value");
					} catch (Exception e) {
						Log.e("tracelog", e.getMessage() + "   //3");
					}
				
					ArrayList<BusinessDetailsAttrValueDao> attr_value1 = new ArrayList<>();
					if (!attrs.equals("") && !attrs.equals("null")
							&& attrs != null && !attrs.equals("[]")) {
						JSONArray jsonArray3 = JsonTools.getJSONArray(attr_value);
						for (int j = 0; j < jsonArray3.length(); j++) {
							BusinessDetailsAttrValueDao businessDetailsAttrValueDao = new BusinessDetailsAttrValueDao();
							try {
								businessDetailsAttrValueDao
										.setAttr_price(jsonArray3
												.getJSONObject(j)
												.getString("attr_price"));
								businessDetailsAttrValueDao.setAttr_value(jsonArray3.getJSONObject(j).getString("attr_value"));
								businessDetailsAttrValueDao.setGoods_attr_id(jsonArray3.getJSONObject(j).getString("goods_attr_id"));
							} catch (Exception e) {
								Log.e("tracelog", e.getMessage() + "   //4");
							}
							attr_value1.add(businessDetailsAttrValueDao);
						}
					}
					mBusinessDetailsAttrsDao.setAttr_value(attr_value1);
					businessDetailsLists
							.add(mBusinessDetailsAttrsDao);
				}
			}
			businessDetailsDao.setAttrs(businessDetailsLists);
		}
		Log.e("hehe", businessDetailsDao.getAttrs().size()+"");
		name=businessDetailsDao.getName(); 
		type=businessDetailsDao.getModel(); 
		intro=businessDetailsDao.getIntro(); 
	    price=businessDetailsDao.getPrice();
		// mPriceNow starts at the base price; grid rows add the attribute prices when they are
		// drawn.
		mPrice = Float.parseFloat(price);
		mPriceNow=mPrice;
		id=businessDetailsDao.getId();
		pics = businessDetailsDao.getAlbum();
	    // With album images the cycle view and the first image are shown and the placeholder
	    // hidden; without them the placeholder is shown instead.
	    if(pics.size()>0){
	    	mHeadImage.setImageResources(pics, mAdCycleViewListener,1);
			showImage(mHead, pics.get(0).getPath());
			image.setVisibility(View.GONE);
	    }else{
	    	image.setVisibility(View.VISIBLE);
	        mHeadImage.setVisibility(View.GONE);
	    }
		// The raw price string is shown first; grid rows overwrite both totals with formatted sums
		// once they are drawn.
		mMoney.setText(price + "元");
		mMoneySum.setText(price + "元");
		mName.setText(name);
		mXinghao.setText(type);
		mDescription.setText(intro);
		// Each attribute's first value is put into ids and prices, one slot per row; this needs at
		// least one value per attribute, and MyAdapterGrid's constructor reads ids.get(row).
		if (businessDetailsDao.getAttrs().size() > 0) {
			mListAdapter = new MyAdapterList();
			mListView.setAdapter(mListAdapter);
			for (int i = 0; i < businessDetailsDao.getAttrs().size(); i++) {
			  ids.add(businessDetailsDao.getAttrs().get(i).getAttr_value().get(0).getGoods_attr_id());
			  prices.add(Float.parseFloat(businessDetailsDao.getAttrs().get(i).getAttr_value().get(0).getAttr_price())); 
			}
			
		} else {
			// With no attributes the selection area and its divider line are hidden.
			mSelect.setVisibility(View.GONE);
			findViewById(R.id.line).setVisibility(View.GONE);
		}
		// Closes the loading dialog opened in onCreate.
		LoadingDialog.removeLoddingDialog();
	}

	/**
	 * One row per attribute: its name and a grid of its values.
	 */
	private class MyAdapterList extends BaseAdapter {

		@Override
		public int getCount() {
			return businessDetailsDao.getAttrs().size();
		}

		@Override
		public Object getItem(int i) {
			return null;
		}

		@Override
		public long getItemId(int i) {
			return 0;
		}

		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			ItemViewListCache cache;
			if (convertView == null) {
				convertView = LayoutInflater.from(ProductDetails.this).inflate(
						R.layout.item_product_details_final, null);
				cache = new ItemViewListCache();
				cache.textView = (TextView) convertView.findViewById(R.id.text);
				cache.grid = (MyGrid) convertView.findViewById(R.id.grid);
				convertView.setTag(cache);
			} else {
				cache = (ItemViewListCache) convertView.getTag();
			}
			cache.textView
					.setText(businessDetailsDao.getAttrs().get(position).getAttr_name());
			// A new grid adapter is built each time a row is bound; it highlights the value chosen
			// in ids.
			MyAdapterGrid adapterGrid = new MyAdapterGrid(businessDetailsDao.getAttrs().get(position),position);
			cache.grid.setAdapter(adapterGrid);
			cache.grid.setSelector(new ColorDrawable(Color.TRANSPARENT));

			return convertView;
		}
	}

	/**
	 * Grid of one attribute's values; booleans holds one flag per value and marks which one is
	 * drawn as chosen.
	 */
	private class MyAdapterGrid extends BaseAdapter {
		private ArrayList<Boolean> booleans = new ArrayList<>();
		private BusinessDetailsAttrsDao businessDetailsAttrsDao;
		private int  row;
		public MyAdapterGrid(BusinessDetailsAttrsDao businessDetailsAttrsDao,int row) {
			super();
			this.businessDetailsAttrsDao=businessDetailsAttrsDao;
			this.row=row;
			// The value chosen in ids is highlighted (at first the first value, which getData seeded
			// into ids and prices).
			for (int i = 0; i <businessDetailsAttrsDao.getAttr_value().size(); i++) {
				// The contains check marks at most one value, the first whose goods_attr_id
				// matches this row's slot in ids.
				if (!booleans.contains(true) && TextUtils.equals(ids.get(row), businessDetailsAttrsDao.getAttr_value().get(i).getGoods_attr_id())) {
					booleans.add(true);
				} else {
					booleans.add(false);
				}
			}
			
		}

		@Override
		public int getCount() {
			return businessDetailsAttrsDao.getAttr_value().size();
		}

		@Override
		public Object getItem(int i) {
			return null;
		}

		@Override
		public long getItemId(int i) {
			return 0;
		}

		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			ItemViewCache cache;
			if (convertView == null) {
				convertView = LayoutInflater.from(ProductDetails.this).inflate(
						R.layout.item_product_details, null);
				cache = new ItemViewCache();
				cache.text = (TextView) convertView.findViewById(R.id.text);
				convertView.setTag(cache);
			} else {
				cache = (ItemViewCache) convertView.getTag();
			}
			// The chosen value gets the pressed background, every other value the normal one.
			if (booleans.get(position)) {
				cache.text
						.setBackgroundResource(R.drawable.find_business_goodsdetails_type_15_bg_down);
			} else {
				cache.text
						.setBackgroundResource(R.drawable.find_business_goodsdetails_type_14_bg_up);
			}
			cache.text.setText(businessDetailsAttrsDao.getAttr_value().get(position)
					.getAttr_value());
			cache.text.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					Log.e("hehe", position+"            ////");
					// clean makes this value the only chosen one in the grid.
					clean(booleans, position);
					// row is this grid's attribute row, so the choice replaces that attribute's slot
					// in prices and ids, which getData seeded in the same row order.
					prices.set(row, Float.parseFloat(businessDetailsAttrsDao.getAttr_value().get(position).getAttr_price()));
					ids.set(row, businessDetailsAttrsDao.getAttr_value().get(position).getGoods_attr_id());
					// Rebinding the cells redraws the backgrounds and, through getView, recomputes
					// the totals with the new price.
					notifyDataSetChanged();
				}
			});
			// Each cell bind recomputes the unit price as base price plus every slot in prices,
			// for example 10 + 2 + 3 = 15, then redraws both totals with the current quantity and
			// coupon.
			mPriceNow=0;
			for (int i = 0; i < prices.size(); i++) {
					mPriceNow=mPriceNow+prices.get(i);	
			}
			mPriceNow=mPrice+mPriceNow;
			mMoney.setText(df.format(mAmountInt * mPriceNow) + "元");
			float sum = mAmountInt * mPriceNow - mCouponMoney;
			if (sum > 0) {
				mMoneySum.setText(df.format(sum) + "元");
			} else {
				mMoneySum.setText("0元");
			}
			return convertView;
		}
	}

	/**
	 * Holds the looked-up text view so a recycled grid cell skips findViewById.
	 */
	private static class ItemViewCache {

		public TextView text;
	}

	/**
	 * Holds the looked-up views so a recycled list row skips findViewById.
	 */
	private static class ItemViewListCache {

		public TextView textView;
		public MyGrid grid;
	}

	/**
	 * Clears every flag and sets only the one at position, so exactly one value stays chosen.
	 */
	private void clean(ArrayList<Boolean> booleans, int position) {
		for (int k = 0; k < booleans.size(); k++) {
			booleans.set(k, false);
		}
		booleans.set(position, true);
	}
}
