/*
 * Stand-in for the multi-image-selector library's MultiImageSelectorActivity
 * (me.nereo.multi_image_selector): a picker built in code that lists the images on external
 * storage (MediaStore, or a walk of the storage directory for .jpg/.jpeg/.png files), lets the
 * user tick up to the requested count and returns the chosen absolute paths.
 */
package me.nereo.multi_image_selector;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * Image picker. Extras in: {@link #EXTRA_SHOW_CAMERA} (boolean; no camera tile is offered here),
 * {@link #EXTRA_SELECT_COUNT} (int, default 9), {@link #EXTRA_SELECT_MODE} (int,
 * {@link #MODE_SINGLE} or {@link #MODE_MULTI}, default multi). Result: RESULT_OK with
 * {@link #EXTRA_RESULT}, an ArrayList&lt;String&gt; of absolute paths in the order ticked.
 */
public class MultiImageSelectorActivity extends Activity {
	/**
	 * This stub never reads this flag. In the library's picker, true (its default) puts a camera
	 * tile first in the grid.
	 */
	public static final String EXTRA_SHOW_CAMERA = "show_camera";
	public static final String EXTRA_SELECT_COUNT = "max_select_count";
	public static final String EXTRA_SELECT_MODE = "select_count_mode";
	public static final String EXTRA_RESULT = "select_result";
	public static final int MODE_SINGLE = 0;
	public static final int MODE_MULTI = 1;

	private static final int MAX_DEPTH = 8;

	private final ArrayList<String> mImages = new ArrayList<String>();
	private final ArrayList<String> mSelected = new ArrayList<String>();
	private int mMaxCount;
	private int mMode;
	private Button mDone;
	private ImageAdapter mAdapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mMaxCount = Math.max(1, getIntent().getIntExtra(EXTRA_SELECT_COUNT, 9));
		mMode = getIntent().getIntExtra(EXTRA_SELECT_MODE, MODE_MULTI);
		if (!ImageLoader.getInstance().isInited()) {
			ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(getApplicationContext()));
		}
		mImages.addAll(findImages());

		LinearLayout root = new LinearLayout(this);
		root.setOrientation(LinearLayout.VERTICAL);
		root.setBackgroundColor(Color.WHITE);

		LinearLayout bar = new LinearLayout(this);
		bar.setGravity(Gravity.CENTER_VERTICAL);
		bar.setPadding(dp(12), dp(4), dp(12), dp(4));
		TextView title = new TextView(this);
		title.setText("选择图片");
		title.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
		title.setTextColor(Color.BLACK);
		bar.addView(title, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
		mDone = new Button(this);
		mDone.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finishWithResult();
			}
		});
		if (mMode == MODE_MULTI) {
			bar.addView(mDone);
		}
		root.addView(bar);

		if (mImages.isEmpty()) {
			TextView empty = new TextView(this);
			empty.setText("没有找到图片");
			empty.setGravity(Gravity.CENTER);
			empty.setPadding(0, dp(32), 0, 0);
			root.addView(empty);
		}

		GridView grid = new GridView(this);
		grid.setNumColumns(3);
		grid.setVerticalSpacing(dp(2));
		grid.setHorizontalSpacing(dp(2));
		mAdapter = new ImageAdapter();
		grid.setAdapter(mAdapter);
		grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				toggle(mImages.get(position));
			}
		});
		root.addView(grid, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));
		setContentView(root);
		updateDone();
	}

	private void toggle(String path) {
		if (mMode == MODE_SINGLE) {
			mSelected.clear();
			mSelected.add(path);
			finishWithResult();
			return;
		}
		if (!mSelected.remove(path)) {
			if (mSelected.size() >= mMaxCount) {
				Toast.makeText(this, "最多只能选择" + mMaxCount + "张图片", Toast.LENGTH_SHORT).show();
				return;
			}
			mSelected.add(path);
		}
		updateDone();
		mAdapter.notifyDataSetChanged();
	}

	private void finishWithResult() {
		if (mSelected.isEmpty()) {
			return;
		}
		Intent data = new Intent();
		data.putStringArrayListExtra(EXTRA_RESULT, new ArrayList<String>(mSelected));
		setResult(RESULT_OK, data);
		finish();
	}

	private void updateDone() {
		mDone.setText("完成(" + mSelected.size() + "/" + mMaxCount + ")");
		mDone.setEnabled(!mSelected.isEmpty());
	}

	/** Images from MediaStore, newest first; a walk of external storage when it has none. */
	private List<String> findImages() {
		List<String> found = new ArrayList<String>();
		Cursor cursor = null;
		try {
			cursor = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
					new String[] { MediaStore.Images.Media.DATA }, null, null,
					MediaStore.Images.Media.DATE_ADDED + " DESC");
			while (cursor != null && cursor.moveToNext()) {
				String path = cursor.getString(0);
				if (path != null && new File(path).isFile()) {
					found.add(path);
				}
			}
		} catch (RuntimeException e) {
			// no media provider: fall back to the walk below
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		// When MediaStore yields no files, this stub walks external storage itself for .jpg, .jpeg
		// and .png files. The library's picker lists only what MediaStore returns.
		if (found.isEmpty()) {
			List<File> files = new ArrayList<File>();
			walk(Environment.getExternalStorageDirectory(), 0, files);
			Collections.sort(files, new Comparator<File>() {
				@Override
				public int compare(File a, File b) {
					return Long.compare(b.lastModified(), a.lastModified());
				}
			});
			for (File f : files) {
				found.add(f.getAbsolutePath());
			}
		}
		return found;
	}

	private static void walk(File dir, int depth, List<File> out) {
		File[] children = dir == null ? null : dir.listFiles();
		if (children == null) {
			return;
		}
		for (File child : children) {
			String name = child.getName();
			if (name.startsWith(".")) {
				continue;
			}
			if (child.isDirectory()) {
				if (depth < MAX_DEPTH) {
					walk(child, depth + 1, out);
				}
			} else {
				String lower = name.toLowerCase();
				if (lower.endsWith(".jpg") || lower.endsWith(".jpeg") || lower.endsWith(".png")) {
					out.add(child);
				}
			}
		}
	}

	private int dp(int value) {
		return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value,
				getResources().getDisplayMetrics());
	}

	/** Square thumbnails with a tick box. */
	private class ImageAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			return mImages.size();
		}

		@Override
		public Object getItem(int position) {
			return mImages.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			FrameLayout cell = (FrameLayout) convertView;
			if (cell == null) {
				int size = getResources().getDisplayMetrics().widthPixels / 3;
				cell = new FrameLayout(MultiImageSelectorActivity.this);
				cell.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, size));
				ImageView image = new ImageView(MultiImageSelectorActivity.this);
				image.setScaleType(ImageView.ScaleType.CENTER_CROP);
				image.setBackgroundColor(Color.LTGRAY);
				cell.addView(image, new FrameLayout.LayoutParams(
						FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
				CheckBox check = new CheckBox(MultiImageSelectorActivity.this);
				check.setClickable(false);
				check.setFocusable(false);
				cell.addView(check, new FrameLayout.LayoutParams(
						FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT,
						Gravity.TOP | Gravity.RIGHT));
			}
			String path = mImages.get(position);
			ImageView image = (ImageView) cell.getChildAt(0);
			CheckBox check = (CheckBox) cell.getChildAt(1);
			if (!path.equals(image.getContentDescription())) {
				image.setContentDescription(path);
				ImageLoader.getInstance().displayImage("file://" + path, image);
			}
			check.setVisibility(mMode == MODE_MULTI ? View.VISIBLE : View.GONE);
			check.setChecked(mSelected.contains(path));
			return cell;
		}
	}
}
