/*
 * Builds a post from text, pictures and an optional place, and uploads it as a signed multipart
 * request. The picture list lives in the static Bimp.drr and is shared by several steps. The grid
 * adapter reads it directly for its tiles, and the gallery result adds to it. A confirmed tap
 * removes an entry, and a successful upload or the finishing screen clears it. mSending blocks a
 * second upload while one is in flight. The success reply triggers the nearby list and the task
 * tab through their static handlers.
 */
package so.sunday.petdog.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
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
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import me.nereo.multi_image_selector.MultiImageSelectorActivity;

import org.json.JSONObject;

import so.sunday.petdog.R;
import so.sunday.petdog.fragment.NeighborhoodFragment;
import so.sunday.petdog.fragment.TaskFragment;
import so.sunday.petdog.selectpic.Bimp;
import so.sunday.petdog.utils.JsonTools;
import so.sunday.petdog.utils.MultipartRequest;
import so.sunday.petdog.utils.NetTools;
import so.sunday.petdog.utils.PetDogData;
import so.sunday.petdog.utils.PetDogPublic;
import so.sunday.petdog.view.LoadingDialog;
import so.sunday.petdog.view.LoginDialog;

/**
 * Publishes a dynamic: text, the pictures held in Bimp.drr (up to six, more can be added from the
 * gallery, a tap on one removes it) and an optional place picked with MyLocation. The post is
 * uploaded to Dynamic/add; on success the nearby list is told to fetch its newest item.
 */
public class PostDynamic extends Activity implements View.OnClickListener {
	private static final String TAG = "PostDynamic";
	/** Same limit as the gallery pick in DynamicDialog. */
	private static final int MAX_IMAGES = 6;
	/**
	 * Distinct from REQUEST_LOCATION, so onActivityResult can tell a gallery reply from a place
	 * reply.
	 */
	private static final int REQUEST_GALLERY = 100;
	private static final int REQUEST_LOCATION = 1;

	private RelativeLayout mBackButton;
	private TextView mBackTitle;
	private TextView mBackConfirm;

	private EditText mContent;
	private GridView mGridView;
	private GridAdapter mAdapter;
	private TextView mAddress;

	/** The picked place, as MyLocation hands it back; all empty when no place is shown. */
	private String mCity = "", mPlace = "", mPoint = "";
	/**
	 * Set before the upload is queued and cleared in both callbacks; while it is true, send
	 * returns at once.
	 */
	private boolean mSending = false;

	private ImageLoader imageLoader = ImageLoader.getInstance();
	private DisplayImageOptions options;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_post_dynamic);
		// Local thumbnails show the default picture while loading or on failure, and are cached in
		// memory only.
		options = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.find_business_headportrait_default_4_bg)
				.showImageForEmptyUri(R.drawable.find_business_headportrait_default_4_bg)
				.showImageOnFail(R.drawable.find_business_headportrait_default_4_bg)
				.cacheInMemory(true).considerExifParams(true)
				.bitmapConfig(Bitmap.Config.RGB_565).build();
		imageLoader.init(ImageLoaderConfiguration.createDefault(this));
		setBackView();
		setView();
	}

	private void setBackView() {
		mBackButton = (RelativeLayout) findViewById(R.id.button_back);
		mBackTitle = (TextView) findViewById(R.id.button_title);
		mBackConfirm = (TextView) findViewById(R.id.button_confirm);
		mBackTitle.setText("发布动态");
		mBackConfirm.setText("发布");
		mBackButton.setOnClickListener(this);
		mBackConfirm.setOnClickListener(this);
	}

	private void setView() {
		mContent = (EditText) findViewById(R.id.ed);
		mAddress = (TextView) findViewById(R.id.address);
		mGridView = (GridView) findViewById(R.id.noScrollgridview);
		mAdapter = new GridAdapter();
		mGridView.setAdapter(mAdapter);
		mGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
				// A position equal to the picture count is the trailing add tile, which getCount
				// provides only under the limit.
				if (position == Bimp.drr.size()) {
					// The trailing tile adds pictures up to the limit.
					Intent intent = new Intent(PostDynamic.this, MultiImageSelectorActivity.class);
					intent.putExtra("show_camera", false);
					// Asks only for the remaining room, e.g. 4 pictures chosen allows 2 more.
					intent.putExtra("max_select_count", MAX_IMAGES - Bimp.drr.size());
					intent.putExtra("select_count_mode", 1);
					startActivityForResult(intent, REQUEST_GALLERY);
				} else {
					new AlertDialog.Builder(PostDynamic.this).setMessage("删除这张图片?")
							.setPositiveButton("确定", new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {
									// position is captured when the tile is tapped; removing it
									// shifts later pictures down by one, and the grid is redrawn.
									Bimp.drr.remove(position);
									mAdapter.notifyDataSetChanged();
								}
							}).setNegativeButton("取消", null).show();
				}
			}
		});
		findViewById(R.id.location).setOnClickListener(this);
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
		case R.id.location:
			startActivityForResult(new Intent(this, MyLocation.class), REQUEST_LOCATION);
			break;
		default:
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == REQUEST_GALLERY) {
			if (resultCode == RESULT_OK && data != null) {
				List<String> paths = data.getStringArrayListExtra("select_result");
				if (paths != null) {
					for (String path : paths) {
						// Keeps the cap and skips paths already chosen; e.g. with 5 chosen and 3
						// returned, only the first new path is added.
						if (Bimp.drr.size() < MAX_IMAGES && !Bimp.drr.contains(path)) {
							Bimp.drr.add(path);
						}
					}
				}
				// The grid is redrawn even when nothing was added.
				mAdapter.notifyDataSetChanged();
			}
		} else if (requestCode == REQUEST_LOCATION && data != null) {
			String[] place = MyLocation.placeOf(resultCode, data);
			mCity = place[0];
			mPlace = place[1];
			mPoint = place[2];
			// An empty place label falls back to the default prompt text.
			mAddress.setText(place[3].length() > 0 ? place[3] : "所在位置");
		}
	}

	private void send() {
		if (mSending) {
			return;
		}
		String content = mContent.getText().toString().trim();
		// Empty text with no pictures gets the content prompt, and text with no pictures gets the
		// picture prompt; so pictures alone can post, but text alone cannot.
		if (content.length() == 0 && Bimp.drr.size() == 0) {
			PetDogPublic.showToast(this, "内容不能为空!");
		} else if (Bimp.drr.size() == 0) {
			// Every list draws a post from its first picture, so a post needs one.
			PetDogPublic.showToast(this, "请至少添加一张图片!");
		} else if (PetDogData.UID.length() == 0) {
			LoginDialog.createProgressDialog(this);
		} else {
			onGetData(PetDogData.INTERFACE_URL + "Dynamic/add", PetDogData.UID, content);
		}
	}

	/**
	 * Uploads the post: params[0] the URL, params[1] the uid, params[2] the text. The pictures go
	 * as the "file[]" parts, the place as area (the city the nearby list is queried by), address
	 * and point ("lng,lat").
	 */
	private void onGetData(String... params) {
		// The URL is signed for the logged-in user.
		String url = NetTools.getUserSignature(params[0], this);
		Map<String, String> map = new HashMap<String, String>();
		map.put("uid", params[1]);
		map.put("content", params[2]);
		map.put("area", mCity);
		map.put("address", mPlace);
		map.put("point", mPoint);
		// One file part per chosen path, in the order shown in the grid.
		List<File> files = new ArrayList<File>();
		for (String path : Bimp.drr) {
			files.add(new File(path));
		}
		mSending = true;
		LoadingDialog.createProgressDialog(this);
		RequestQueue requestQueue = NetTools.getRequestQueue(this);
		MultipartRequest request = new MultipartRequest(url, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				Log.e(TAG, error.getMessage() + "      //");
				mSending = false;
				LoadingDialog.removeLoddingDialog();
				PetDogPublic.showToast(PostDynamic.this, "网络连接失败!");
			}
		}, new Response.Listener<String>() {
			@Override
			public void onResponse(String response) {
				Log.d(TAG, "response -> " + response);
				mSending = false;
				LoadingDialog.removeLoddingDialog();
				// getJsonObject may give null for an unreadable reply; the result is then empty
				// and the failure toast shows.
				JSONObject jsonObject = JsonTools.getJsonObject(response);
				String result = jsonObject == null ? "" : jsonObject.optString("Result");
				if (result.endsWith("1")) {
					// The nearby list fetches the newest post of its city (message 2); a post
					// without a place is not listed there.
					if (mCity.length() > 0 && NeighborhoodFragment.handler != null) {
						NeighborhoodFragment.handler.sendEmptyMessage(2);
					}
					// Cleared on success so the next draft starts with no pictures.
					Bimp.drr.clear();
					// The task tab, when its handler is alive, is sent message 0.
					if (TaskFragment.update != null) {
						TaskFragment.update.sendEmptyMessage(0);
					}
					PetDogPublic.showToast(PostDynamic.this, "发布成功!");
					finish();
				} else if (result.endsWith("-2")) {
					// The session is refused; the login dialog appears and the draft is kept.
					LoginDialog.createProgressDialog(PostDynamic.this);
				} else {
					PetDogPublic.showToast(PostDynamic.this, "发布失败!");
				}
			}
		}, "file[]", files, map);
		requestQueue.add(request);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The chosen pictures belong to this draft only; the next post starts empty.
		if (isFinishing()) {
			Bimp.drr.clear();
		}
	}

	/**
	 * Thumbnails of Bimp.drr followed by an "add" tile while fewer than six are chosen.
	 */
	class GridAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			// One extra tile while below the limit: 3 pictures give 4 tiles, and 6 pictures give 6
			// tiles with no add tile.
			return Bimp.drr.size() < MAX_IMAGES ? Bimp.drr.size() + 1 : Bimp.drr.size();
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = LayoutInflater.from(PostDynamic.this).inflate(R.layout.item_published_grida,
						parent, false);
			}
			ImageView image = (ImageView) convertView.findViewById(R.id.item_grida_image);
			if (position == Bimp.drr.size()) {
				// A recycled view may still have a thumbnail load pending; cancelling it keeps
				// that picture from landing on the add tile.
				imageLoader.cancelDisplayTask(image);
				image.setImageResource(R.drawable.icon_addpic_unfocused);
			} else {
				imageLoader.displayImage("file://" + Bimp.drr.get(position), image, options);
			}
			return convertView;
		}
	}
}
