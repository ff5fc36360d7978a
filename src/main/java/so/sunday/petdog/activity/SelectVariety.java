/*
 * Loads the breed list once with an unsigned request and shows one row per breed with icon, name
 * and race. The reply's list is parsed into mDatas, which the adapter reads by position. A tap
 * returns that row's fields to the caller and closes the screen. A session refusal shows the login
 * dialog, and a network failure shows a toast; other results leave the list unchanged.
 */
package so.sunday.petdog.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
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
import so.sunday.petdog.view.LoginDialog;

/**
 * Breed picker for DogData: lists the breeds from Breed/lists; a tapped row is returned with
 * result code 1 and the String extras variety (name), icon (as the server gives it), race and
 * breed_id.
 */
public class SelectVariety extends Activity implements View.OnClickListener,
		AdapterView.OnItemClickListener {
	private static final String TAG = "SelectVariety";

	private RelativeLayout mBackButton;
	private TextView mBackTitle;
	private TextView mBackConfirm;

	private ListView mList;
	private MyAdapter mAdapter;
	/** One breed per row: keys id, name, race, icon. */
	private List<Map<String, String>> mDatas = new ArrayList<Map<String, String>>();

	protected ImageLoader imageLoader = ImageLoader.getInstance();
	private DisplayImageOptions options;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_select_variety);
		options = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.find_business_headportrait_default_4_bg)
				.showImageForEmptyUri(R.drawable.find_business_headportrait_default_4_bg)
				.showImageOnFail(R.drawable.find_business_headportrait_default_4_bg)
				.cacheInMemory(true)
				.cacheOnDisc(true)
				.bitmapConfig(Bitmap.Config.RGB_565)
				.build();
		// The loader is set up only once, so another screen's configuration is kept if it exists.
		if (!imageLoader.isInited()) {
			imageLoader.init(ImageLoaderConfiguration.createDefault(this));
		}
		setBackView();
		mList = (ListView) findViewById(R.id.list);
		mAdapter = new MyAdapter();
		mList.setAdapter(mAdapter);
		mList.setOnItemClickListener(this);

		// The dialog shows before the request, and both callbacks remove it.
		LoadingDialog.createProgressDialog(this);
		onGetData(PetDogData.INTERFACE_URL + "Breed/lists");
	}

	private void setBackView() {
		mBackButton = (RelativeLayout) findViewById(R.id.button_back);
		mBackTitle = (TextView) findViewById(R.id.button_title);
		mBackConfirm = (TextView) findViewById(R.id.button_confirm);
		mBackTitle.setText("选择品种");
		mBackConfirm.setText("");
		mBackButton.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.button_back:
			onBackPressed();
			break;
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// The list has no header rows, so the tapped position indexes mDatas directly.
		Map<String, String> breed = mDatas.get(position);
		Intent intent = new Intent();
		intent.putExtra("variety", breed.get("name"));
		intent.putExtra("icon", breed.get("icon"));
		intent.putExtra("race", breed.get("race"));
		intent.putExtra("breed_id", breed.get("id"));
		// The result code is 1, not RESULT_OK, so the caller must check for 1; backing out leaves
		// the default result with no extras.
		setResult(1, intent);
		finish();
	}

	/** Reply: {"Result", "list": [{"id", "name", "race", "icon"}]}. */
	private void onGetData(String urlPath) {
		// No user signature and no form fields are needed to list breeds.
		String url = NetTools.getUnUserSignature(urlPath);
		Map<String, String> map = new HashMap<String, String>();
		RequestQueue requestQueue = NetTools.getRequestQueue(this);
		Request<JSONObject> request = new NormalPostRequest(
				url, new Response.Listener<JSONObject>() {
					@Override
					public void onResponse(JSONObject response) {
						Log.d(TAG, "response -> " + response.toString());
						LoadingDialog.removeLoddingDialog();
						String result = response.optString("Result");
						// Refusal is checked first; a result matching neither branch leaves the
						// list as it was, with no message.
						if (result.endsWith("-2")) {
							LoginDialog.createProgressDialog(SelectVariety.this);
						} else if (result.endsWith("1")) {
							// optString gives the array's JSON text, which getData parses again; a
							// missing list gives "".
							getData(response.optString("list"));
						}
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						Log.e(TAG, error.getMessage() + "      //");
						LoadingDialog.removeLoddingDialog();
						PetDogPublic.showToast(SelectVariety.this, "网络连接失败!");
					}
				}, map);
		requestQueue.add(request);
	}

	private void getData(String list) {
		// The list is cleared first; if parsing fails partway, the rows read before the failure
		// stay and are shown.
		mDatas.clear();
		// optString turns a JSON null into the text "null", which is treated like a missing list.
		if (list != null && list.length() > 0 && !list.equals("null")) {
			try {
				JSONArray array = JsonTools.getJSONArray(list);
				for (int i = 0; i < array.length(); i++) {
					JSONObject item = array.getJSONObject(i);
					Map<String, String> breed = new HashMap<String, String>();
					// optString gives "" for a missing key, so each row's values are never null
					// when getView reads them.
					breed.put("id", item.optString("id"));
					breed.put("name", item.optString("name"));
					breed.put("race", item.optString("race"));
					breed.put("icon", item.optString("icon"));
					mDatas.add(breed);
				}
			} catch (Exception e) {
				Log.e(TAG, e.getMessage() + "      //");
			}
		}
		// The list is redrawn even when it is left empty.
		mAdapter.notifyDataSetChanged();
	}

	private class MyAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			return mDatas.size();
		}

		@Override
		public Object getItem(int position) {
			return mDatas.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			// Row views are reused; the holder keeps their child views so findViewById runs only
			// when a row is first inflated.
			if (convertView == null) {
				convertView = LayoutInflater.from(SelectVariety.this).inflate(
						R.layout.item_select_variety, parent, false);
				holder = new ViewHolder();
				holder.icon = (ImageView) convertView.findViewById(R.id.icon);
				holder.name = (TextView) convertView.findViewById(R.id.name);
				holder.race = (TextView) convertView.findViewById(R.id.race);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			Map<String, String> breed = mDatas.get(position);
			holder.name.setText(breed.get("name"));
			holder.race.setText(breed.get("race"));
			String icon = breed.get("icon");
			String url = null;
			// Absolute URLs are used as they are, and relative paths get APP_URL in front, e.g.
			// "img/a.png" becomes APP_URL + "img/a.png". An empty icon leaves the URL null.
			if (icon.startsWith("http")) {
				url = icon;
			} else if (icon.length() > 0) {
				url = PetDogData.APP_URL + icon;
			}
			// A null URL shows the empty-URI placeholder, which also replaces a recycled row's
			// previous icon.
			imageLoader.displayImage(url, holder.icon, options);
			return convertView;
		}
	}

	private static class ViewHolder {
		ImageView icon;
		TextView name, race;
	}
}
