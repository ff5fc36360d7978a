/*
 * Collects a meetup's text, time and place, and posts them as a signed form to Stroll/launch.
 * pickTime fills mSeconds, and onActivityResult fills the three place fields from MyLocation's
 * reply. send checks these fields in a fixed order before handing off to onGetData. Both request
 * callbacks clear mSending and remove the loading dialog. On a successful reply, the meetup is
 * forwarded to the list's handler before the screen closes.
 */
package so.sunday.petdog.activity;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.TimePicker;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import so.sunday.petdog.R;
import so.sunday.petdog.fragment.AboutSlipFragment;
import so.sunday.petdog.tools.PetDogDate;
import so.sunday.petdog.utils.NetTools;
import so.sunday.petdog.utils.NormalPostRequest;
import so.sunday.petdog.utils.PetDogData;
import so.sunday.petdog.utils.PetDogPublic;
import so.sunday.petdog.view.LoadingDialog;
import so.sunday.petdog.view.LoginDialog;

/**
 * Launches a dog-walk meetup ("发起约遛"): text, a date and time picked with the platform pickers and
 * a place picked with MyLocation, posted to Stroll/launch. The new meetup is put on top of the
 * meetup list through AboutSlipFragment.updateData.
 */
public class LaunchSlip extends Activity implements View.OnClickListener {
	private static final String TAG = "LaunchSlip";
	/**
	 * Request code for MyLocation; onActivityResult reads a reply only when it carries this code.
	 */
	private static final int REQUEST_LOCATION = 1;

	private RelativeLayout mBackButton;
	private TextView mBackTitle;
	private TextView mBackConfirm;

	private EditText mContent;
	private TextView mTime;
	private TextView mAddress;

	/** Meetup time in Unix seconds; empty until picked. */
	private String mSeconds = "";
	/** The picked place, as MyLocation hands it back. */
	private String mCity = "", mPlace = "", mPoint = "";
	/**
	 * Set just before the request is queued and cleared in both callbacks; while it is true, send
	 * returns at once, so a second tap cannot post twice.
	 */
	private boolean mSending = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_launch_slip);
		setBackView();
		mContent = (EditText) findViewById(R.id.content);
		mTime = (TextView) findViewById(R.id.time);
		mAddress = (TextView) findViewById(R.id.address);
		findViewById(R.id.select_time).setOnClickListener(this);
		findViewById(R.id.location).setOnClickListener(this);
	}

	private void setBackView() {
		mBackButton = (RelativeLayout) findViewById(R.id.button_back);
		mBackTitle = (TextView) findViewById(R.id.button_title);
		mBackConfirm = (TextView) findViewById(R.id.button_confirm);
		mBackTitle.setText("发起约遛");
		mBackConfirm.setText("发布");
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
			send();
			break;
		case R.id.select_time:
			pickTime();
			break;
		case R.id.location:
			startActivityForResult(new Intent(this, MyLocation.class), REQUEST_LOCATION);
			break;
		default:
			break;
		}
	}

	/**
	 * Date first, then the time of day; the choice is kept in Unix seconds, as the meetup list
	 * reads collection_time.
	 */
	private void pickTime() {
		// Starts at the current moment, or at the previous pick so both dialogs open on it.
		final Calendar calendar = Calendar.getInstance();
		if (mSeconds.length() > 0) {
			// mSeconds holds seconds, so it is scaled to milliseconds, e.g. "1500000000" becomes
			// 1500000000000.
			calendar.setTimeInMillis(Long.parseLong(mSeconds) * 1000L);
		}
		new DatePickerDialog(this, new DatePickerDialog.OnDateSetListener() {
			@Override
			public void onDateSet(DatePicker view, int year, int month, int day) {
				// Only the date changes here; the picker's 0-based month matches Calendar's. If
				// the time dialog is then dismissed, mSeconds keeps its earlier value and the date
				// set here is not stored.
				calendar.set(year, month, day);
				new TimePickerDialog(LaunchSlip.this, new TimePickerDialog.OnTimeSetListener() {
					@Override
					public void onTimeSet(TimePicker view, int hour, int minute) {
						calendar.set(Calendar.HOUR_OF_DAY, hour);
						calendar.set(Calendar.MINUTE, minute);
						// Seconds and milliseconds are zeroed so the stored time is a whole
						// minute; a pick of 18:30 always yields a value divisible by 60.
						calendar.set(Calendar.SECOND, 0);
						calendar.set(Calendar.MILLISECOND, 0);
						mSeconds = (calendar.getTimeInMillis() / 1000L) + "";
						mTime.setText(PetDogDate.timeStamp2Date(mSeconds, "yyyy-MM-dd HH:mm"));
					}
				}, calendar.get(Calendar.HOUR_OF_DAY), calendar.get(Calendar.MINUTE), true).show();
			}
		}, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH)).show();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == REQUEST_LOCATION && data != null) {
			String[] place = MyLocation.placeOf(resultCode, data);
			mCity = place[0];
			mPlace = place[1];
			mPoint = place[2];
			mAddress.setText(place[3]);
		}
	}

	private void send() {
		if (mSending) {
			return;
		}
		// Trimmed, so text made only of spaces counts as empty.
		String content = mContent.getText().toString().trim();
		// Checks run in order and only the first missing field is reported; the request is sent
		// only when all pass.
		if (content.length() == 0) {
			PetDogPublic.showToast(this, "内容不能为空!");
		} else if (mSeconds.length() == 0) {
			PetDogPublic.showToast(this, "请选择时间!");
		} else if (mCity.length() == 0) {
			PetDogPublic.showToast(this, "请选择地点!");
		} else if (PetDogData.UID.length() == 0) {
			LoginDialog.createProgressDialog(this);
		} else {
			onGetData(PetDogData.INTERFACE_URL + "Stroll/launch", PetDogData.UID, content);
		}
	}

	/**
	 * params[0] the URL, params[1] the uid, params[2] the text. The place goes as area (the city
	 * the meetup list is queried by), address and point ("lng,lat").
	 */
	private void onGetData(String... params) {
		// The URL is signed for the logged-in user.
		String url = NetTools.getUserSignature(params[0], this);
		// Final because the success callback hands this same map to addToList as fallbacks for the
		// reply.
		final Map<String, String> map = new HashMap<String, String>();
		map.put("uid", params[1]);
		map.put("content", params[2]);
		map.put("time", mSeconds);
		map.put("area", mCity);
		map.put("address", mPlace);
		map.put("point", mPoint);
		// Set before the dialog and the request, so a tap during the round trip is ignored.
		mSending = true;
		LoadingDialog.createProgressDialog(this);
		RequestQueue requestQueue = NetTools.getRequestQueue(this);
		Request<JSONObject> request = new NormalPostRequest(url, new Response.Listener<JSONObject>() {
			@Override
			public void onResponse(JSONObject response) {
				Log.d(TAG, "response -> " + response.toString());
				mSending = false;
				LoadingDialog.removeLoddingDialog();
				// Stays empty when the reply has no Result; an empty string ends with neither "1"
				// nor "-2", so it falls through to the failure toast.
				String result = "";
				try {
					result = response.getString("Result");
				} catch (JSONException e) {
					e.printStackTrace();
				}
				// addToList runs before finish so the list has the new meetup when it shows again.
				if (result.endsWith("1")) {
					addToList(response.optJSONObject("data"), map);
					PetDogPublic.showToast(LaunchSlip.this, "发布成功!");
					finish();
				} else if (result.endsWith("-2")) {
					// The session is refused; the login dialog appears and the screen stays open
					// with its input.
					LoginDialog.createProgressDialog(LaunchSlip.this);
				} else {
					PetDogPublic.showToast(LaunchSlip.this, "发布失败!");
				}
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				Log.e(TAG, error.getMessage() + "      //");
				mSending = false;
				LoadingDialog.removeLoddingDialog();
				PetDogPublic.showToast(LaunchSlip.this, "网络连接失败!");
			}
		}, map);
		requestQueue.add(request);
	}

	/**
	 * Hands the new meetup to the meetup list, which expects [content, area, time, address]; the
	 * reply's values win over what was sent.
	 */
	private void addToList(JSONObject data, Map<String, String> sent) {
		// With no list handler alive there is nothing to update; the post itself has already
		// succeeded.
		if (AboutSlipFragment.updateData == null) {
			return;
		}
		// A reply without data becomes an empty object, so each optString below falls back to the
		// sent value.
		if (data == null) {
			data = new JSONObject();
		}
		ArrayList<String> list = new ArrayList<String>();
		list.add(data.optString("content", sent.get("content")));
		list.add(data.optString("area", sent.get("area")));
		// The reply names the time collection_time while the request sent it as time; either way
		// it is Unix seconds.
		list.add(data.optString("collection_time", sent.get("time")));
		list.add(data.optString("address", sent.get("address")));
		// Message.obtain takes a message from the shared pool rather than allocating a new one.
		Message msg = Message.obtain();
		msg.obj = list;
		AboutSlipFragment.updateData.sendMessage(msg);
	}
}
