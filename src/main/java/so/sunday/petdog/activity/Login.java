package so.sunday.petdog.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import so.sunday.petdog.R;
import so.sunday.petdog.fragment.TaskFragment;
import so.sunday.petdog.utils.JsonTools;
import so.sunday.petdog.utils.NetTools;
import so.sunday.petdog.utils.NormalPostRequest;
import so.sunday.petdog.utils.PetDogData;
import so.sunday.petdog.utils.PetDogPublic;
import so.sunday.petdog.utils.PetDogSharedPreferences;
import so.sunday.petdog.view.LoadingDialog;

/**
 * Login screen: phone and password are posted to Public/login. On success the reply's user JSON
 * is stored as the profile (setUidData), its auth_token kept for signed calls, PetDogData.UID set
 * (and LoginNum 0 on the account's first login), and the main screen is brought back.
 */
public class Login extends Activity implements View.OnClickListener {
	private static final String TAG = "Login";

	private RelativeLayout mBackButton;
	private TextView mBackTitle;
	private TextView mBackConfirm;

	private EditText mPhone;
	private EditText mPassword;
	private TextView mLogin;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_login);

		setBackView();
		setView();
	}

	private void setView() {
		mPhone = (EditText) findViewById(R.id.phone);
		mPassword = (EditText) findViewById(R.id.password);
		mLogin = (TextView) findViewById(R.id.login);
		mLogin.setOnClickListener(this);
	}

	private void setBackView() {
		mBackButton = (RelativeLayout) findViewById(R.id.button_back);
		mBackTitle = (TextView) findViewById(R.id.button_title);
		mBackConfirm = (TextView) findViewById(R.id.button_confirm);

		mBackTitle.setText("登录");
		mBackConfirm.setText("");

		mBackButton.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.button_back:
			onBackPressed();
			break;
		case R.id.login:
			String phone = mPhone.getText().toString().trim();
			String password = mPassword.getText().toString();
			if (phone.length() == 0) {
				PetDogPublic.showToast(this, "手机号不能为空!");
			} else if (password.length() == 0) {
				PetDogPublic.showToast(this, "密码不能为空!");
			} else {
				LoadingDialog.createProgressDialog(this);
				onGetData(PetDogData.INTERFACE_URL + "Public/login", phone, password);
			}
			break;
		}
	}

	/**
	 * Posts the login. Reply: {"Result", "data": user JSON with "id", the profile keys,
	 * "auth_token" and "is_first"}. Any Result other than a success is a wrong phone or password.
	 */
	private void onGetData(String... arg) {
		Map<String, String> map = new HashMap<String, String>();
		String url = NetTools.getUnUserSignature(arg[0]);
		map.put("phone", arg[1]);
		map.put("password", arg[2]);

		RequestQueue requestQueue = NetTools.getRequestQueue(this);
		Request<JSONObject> request = new NormalPostRequest(
				url, new Response.Listener<JSONObject>() {
					@Override
					public void onResponse(JSONObject response) {
						Log.d(TAG, "response -> " + response.toString());
						LoadingDialog.removeLoddingDialog();
						String result = response.optString("Result");
						String data = response.optString("data");
						if (result.equals("1") && onLogin(data)) {
							return;
						}
						PetDogPublic.showToast(Login.this, "手机号或密码错误!");
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						Log.e(TAG, error.getMessage() + "      //");
						LoadingDialog.removeLoddingDialog();
						PetDogPublic.showToast(Login.this, "网络连接失败!");
					}
				}, map);
		requestQueue.add(request);
	}

	/**
	 * Stores the logged-in user and returns to the main screen. Returns false (nothing stored)
	 * when the data has no user id.
	 */
	private boolean onLogin(String data) {
		JSONObject user;
		String id;
		try {
			user = JsonTools.getJsonObject(data);
			id = user.getString("id");
		} catch (Exception e) {
			Log.e(TAG, "login data without id: " + data);
			return false;
		}
		if (id.length() == 0) {
			return false;
		}
		PetDogSharedPreferences.setUidData(this, data);
		PetDogSharedPreferences.setAuthToken(this, user.optString("auth_token"));
		PetDogData.UID = id;
		// The task tab fetches the new account's tasks when it is next shown.
		TaskFragment.isNewCount = true;
		if ("1".equals(user.optString("is_first"))) {
			// MainBottomActivity.onStart then asks once to fill in the dog's profile.
			PetDogData.LoginNum = 0;
		}
		// An existing main screen is brought to the front (and everything above it closed);
		// otherwise a new one is started.
		Intent intent = new Intent(this, MainBottomActivity.class);
		intent.putExtra("flag", 0);
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
		startActivity(intent);
		finish();
		return true;
	}
}
