package so.sunday.petdog.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.tencent.mm.sdk.pay.WxPay;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

import so.sunday.petdog.R;
import so.sunday.petdog.utils.JsonTools;
import so.sunday.petdog.utils.NetTools;
import so.sunday.petdog.utils.NormalPostRequest;
import so.sunday.petdog.utils.PetDogData;
import so.sunday.petdog.utils.PetDogPublic;
import so.sunday.petdog.view.LoadingDialog;

/**
 * WeChat pay screen, started by ProductDetails with the String extras name, description, money and
 * order_id. Shows the order; the pay button pays through the WeChat pay SDK. Unpaid: toast
 * "支付失败!" and stay. Paid: the order's code is looked up in Order/my and BuySuccess is started
 * with name and order_code, then this screen closes; without the code, "网络连接失败!" and stay.
 */
public class WeixinPay extends Activity implements View.OnClickListener {
	private static final String TAG = "WeixinPay";

	private RelativeLayout mBackButton;
	private TextView mBackTitle;
	private TextView mBackConfirm;

	private TextView mName, mDescription, mMoney, mPay;
	private String name, description, money, orderId;
	/** True from the pay tap until the answer, so one tap pays once. */
	private boolean mPaying = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_weixin_pay);
		name = getIntent().getStringExtra("name");
		description = getIntent().getStringExtra("description");
		money = getIntent().getStringExtra("money");
		orderId = getIntent().getStringExtra("order_id");
		setBackView();
		setViews();
	}

	private void setBackView() {
		mBackButton = (RelativeLayout) findViewById(R.id.button_back);
		mBackTitle = (TextView) findViewById(R.id.button_title);
		mBackConfirm = (TextView) findViewById(R.id.button_confirm);
		mBackTitle.setText("微信支付");
		mBackConfirm.setText("");
		mBackButton.setOnClickListener(this);
	}

	private void setViews() {
		mName = (TextView) findViewById(R.id.name);
		mDescription = (TextView) findViewById(R.id.description);
		mMoney = (TextView) findViewById(R.id.money);
		mPay = (TextView) findViewById(R.id.pay);
		mName.setText(name == null ? "" : name);
		mDescription.setText(description == null ? "" : description);
		mMoney.setText(money == null ? "" : money + "元");
		mPay.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.button_back:
			onBackPressed();
			break;
		case R.id.pay:
			if (orderId == null || money == null) {
				// ProductDetails puts both or neither; without them there is nothing to pay.
				PetDogPublic.showToast(this, "支付失败!");
			} else if (!mPaying) {
				mPaying = true;
				WxPay.pay(this, orderId, money, new WxPay.Callback() {
					@Override
					public void onPayResult(boolean paid) {
						if (paid) {
							toBuySuccess(WeixinPay.this, name, orderId);
						} else {
							mPaying = false;
							PetDogPublic.showToast(WeixinPay.this, "支付失败!");
						}
					}
				});
			}
			break;
		}
	}

	/**
	 * After a paid answer (either pay screen): looks up the order's code in Order/my (uid, nowPage)
	 * → {"Result", "list": [{"order_id", "order_code", ...}]}, page after page, then starts
	 * BuySuccess with name and order_code and closes the pay screen. When the order is not found
	 * (or a call fails) it toasts "网络连接失败!" and the pay screen stays.
	 */
	public static void toBuySuccess(final Activity pay, final String name, final String orderId) {
		LoadingDialog.createProgressDialog(pay);
		toBuySuccess(pay, name, orderId, 1);
	}

	private static void toBuySuccess(final Activity pay, final String name, final String orderId, final int page) {
		String url = NetTools.getUserSignature(PetDogData.INTERFACE_URL + "Order/my", pay);
		Map<String, String> map = new HashMap<String, String>();
		map.put("uid", PetDogData.UID);
		map.put("nowPage", page + "");
		RequestQueue requestQueue = NetTools.getRequestQueue(pay);
		Request<JSONObject> request = new NormalPostRequest(
				url, new Response.Listener<JSONObject>() {
					@Override
					public void onResponse(JSONObject response) {
						Log.d(TAG, "response -> " + response.toString());
						if (response.optString("Result").endsWith("1")) {
							JSONArray list = JsonTools.getJSONArray(response.optString("list"));
							for (int i = 0; i < list.length(); i++) {
								JSONObject order = list.optJSONObject(i);
								if (order != null && order.optString("order_id").equals(orderId)) {
									show(pay, name, order.optString("order_code"));
									return;
								}
							}
							if (list.length() > 0) {
								toBuySuccess(pay, name, orderId, page + 1);
								return;
							}
						}
						LoadingDialog.removeLoddingDialog();
						PetDogPublic.showToast(pay, "网络连接失败!");
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						Log.e(TAG, error.getMessage() + "      //");
						LoadingDialog.removeLoddingDialog();
						PetDogPublic.showToast(pay, "网络连接失败!");
					}
				}, map);
		requestQueue.add(request);
	}

	private static void show(Activity pay, String name, String orderCode) {
		LoadingDialog.removeLoddingDialog();
		Intent intent = new Intent(pay, BuySuccess.class);
		intent.putExtra("name", name);
		intent.putExtra("order_code", orderCode);
		pay.startActivity(intent);
		pay.finish();
	}
}
