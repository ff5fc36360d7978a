/*
 * Lets the user send free-text feedback, with the header's confirm text acting as the submit
 * button. A message that is blank after trimming shows a toast and sends nothing. Otherwise a
 * loading dialog opens and onGetData posts the uid and content to User/feedback. The reply either
 * thanks the user and closes the screen or prompts a login.
 */
package so.sunday.petdog.activity;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import so.sunday.petdog.R;
import so.sunday.petdog.utils.NetTools;
import so.sunday.petdog.utils.NormalPostRequest;
import so.sunday.petdog.utils.PetDogData;
import so.sunday.petdog.utils.PetDogPublic;
import so.sunday.petdog.view.LoadingDialog;
import so.sunday.petdog.view.LoginDialog;

public class Feedback extends Activity implements View.OnClickListener {
	private static final String TAG = "Feedback";
	
	private RelativeLayout mBackButton;
	private TextView mBackTitle;
	private TextView mBackConfirm;
	
	private EditText mEditText;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_feedback);
		
		setBackView();
		setView();
	}

	private void setView() {
		mEditText = (EditText) findViewById(R.id.ed);
	}

	private void setBackView() {
		mBackButton = (RelativeLayout) findViewById(R.id.button_back);
		mBackTitle = (TextView) findViewById(R.id.button_title);
		mBackConfirm = (TextView) findViewById(R.id.button_confirm);
		
		mBackTitle.setText("意见反馈");
		mBackConfirm.setText("提交");
		
		// Back and submit share this activity's onClick and are told apart by view id.
		mBackButton.setOnClickListener(this);
		mBackConfirm.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.button_back:
			onBackPressed();
			break;
		case R.id.button_confirm:
			String content = mEditText.getText().toString().trim();
			// The text is trimmed first, so input made only of whitespace counts as empty.
			if(content == null || content.length() <=0){
				Toast.makeText(this, "意见不能为空!", Toast.LENGTH_LONG).show();
			}else{
				// The loading dialog is shown before the request and is removed when the reply or
				// the failure arrives.
				LoadingDialog.createProgressDialog(this);
				// The arguments come in order as URL, user id and trimmed text, matching the arg
				// indices onGetData reads for flag 0.
				onGetData(0,PetDogData.INTERFACE_URL + "User/feedback",PetDogData.UID,content);
			}
			break;
		}
	}

	/**
	 * arg[0] becomes the URL for every flag, and flag only chooses the form fields. A flag other
	 * than 0 sends an empty form.
	 */
	private void onGetData(final int flag, String... arg) {
		Map<String, String> map = new HashMap<String, String>();
		String url = NetTools.getUserSignature(arg[0], this);
		switch (flag) {
			case 0:
				map.put("uid", arg[1]);
				map.put("content", arg[2]);
				break;
				
	
		default:
			break;
		}
	
		RequestQueue requestQueue = NetTools.getRequestQueue(this);
		Request<JSONObject> request = new NormalPostRequest(
				url,new Response.Listener<JSONObject>() {
					@Override
					public void onResponse(JSONObject response) {
						Log.d("shenbotao", "response -> " + response.toString());
						// Starts as an empty string, so a reply without a Result key fails both
						// suffix checks and only closes the loading dialog.
						String Result = "";
						switch (flag) {
						case 0:
							try {
								Result = response.getString("Result");
							} catch (JSONException e) {
								e.printStackTrace();
							}
							// Result is matched by suffix: "1" confirms and closes the screen,
							// "-2" opens the login dialog. Every reply closes the loading dialog.
							LoadingDialog.removeLoddingDialog();
							if (Result.endsWith("1")) {
								PetDogPublic.showToast(Feedback.this, "提交成功,感谢您的建议!");
								// The screen closes only on success. On "-2" or any other code the
								// typed text stays for another try.
								finish();
							} else if (Result.endsWith("-2")) {
								LoginDialog.createProgressDialog(Feedback.this);
							}
							break;
						default:
							break;
						}
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						Log.e("shenbotao", error.getMessage()+"      //");
						// A failure also removes the loading dialog, leaving the typed text in
						// place so it can be sent again.
						LoadingDialog.removeLoddingDialog();
						PetDogPublic.showToast(Feedback.this,"网络连接失败!");
					}
				}, map);
		requestQueue.add(request);
	}
}
