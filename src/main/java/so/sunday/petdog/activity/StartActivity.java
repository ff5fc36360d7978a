/*
 * Shows a splash screen and, 2000 ms later, routes the user: on the first launch to GuideActivity,
 * clearing the first-launch flag, otherwise to MainBottomActivity with extra flag 0. Both paths
 * restore PetDogData.UID from the stored id and finish the splash. Before that, if a PetDogLog
 * folder exists on external storage, its files are sent as one multipart upload, and the folder is
 * deleted once the server answers with success.
 */
package so.sunday.petdog.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.util.Log;
import android.view.Window;

import cn.jpush.android.api.JPushInterface;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import so.sunday.petdog.R;
import so.sunday.petdog.guide.GuideActivity;
import so.sunday.petdog.utils.MultipartRequest;
import so.sunday.petdog.utils.NetTools;
import so.sunday.petdog.utils.PetDogData;
import so.sunday.petdog.utils.PetDogPublic;
import so.sunday.petdog.utils.PetDogSharedPreferences;

public class StartActivity extends Activity {
	/**
	 * Created with the activity on the main thread, so the posted runnable runs there.
	 */
	private Handler handler = new Handler();
	private Runnable runnable = new Runnable() {

		@Override
		public void run() {
			if (PetDogSharedPreferences.getisFirstLogin(StartActivity.this)) {
				String uid = PetDogSharedPreferences.getUidDarta(
						StartActivity.this, "id");
				// Only a non-empty stored id overwrites UID; otherwise UID keeps whatever it
				// already held.
				if (uid != null && uid.length() > 0) {
					PetDogData.UID = uid;
				}
				Intent intent = new Intent(StartActivity.this,
						GuideActivity.class);
				startActivity(intent);
				// Cleared after the guide is started, so every later launch takes the branch that
				// goes straight to MainBottomActivity.
				PetDogSharedPreferences.setisFirstLogin(StartActivity.this,
						false);
				StartActivity.this.finish();
			} else {
				String uid = PetDogSharedPreferences.getUidDarta(
						StartActivity.this, "id");
				if (uid != null && uid.length() > 0) {
					PetDogData.UID = uid;
				}
				Intent intent = new Intent(StartActivity.this,MainBottomActivity.class);
				intent.putExtra("flag", 0);
				startActivity(intent);
				StartActivity.this.finish();
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_start);
		// upload pending log files, if any
		File mDirectory = new File(Environment.getExternalStorageDirectory()+"/PetDogLog");
		if(mDirectory.exists()){
			onGetData();
		}
		handler.postDelayed(runnable, 2000);
	}
	
	
	private void onGetData() {
		Map<String, String> map = new HashMap<String, String>();
		List<File> list = new ArrayList<File>();
		String url = NetTools.getUnUserSignature(PetDogData.INTERFACE_URL + "Public/uploadLog");
		// Without mounted storage, or when listFiles returns null, the list stays empty and the
		// request is still sent with no files.
		if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
			final File mDirectory = new File(Environment.getExternalStorageDirectory()+"/PetDogLog");
			File[] files = mDirectory.listFiles();
			if (files != null) {
				for (int i = 0; i < files.length; i++) {
					Log.e("devlog", files[i].getPath());
					list.add(files[i]);
				}
			}
		}
		RequestQueue requestQueue = NetTools.getRequestQueue(this);
		// Each file goes under the form field name file[]; the map of extra fields is empty.
		MultipartRequest multipartRequest = new MultipartRequest(url,
				new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError error) {
						Log.e("devlog",error.getMessage() + "      //ll");
						PetDogPublic.showToast(StartActivity.this,"网络连接失败!");
					}
				}, new Response.Listener<String>() {
					@Override
					public void onResponse(String response) {
						Log.d("devlog", "response -> " + response.toString()+"ljljlj");
						final File mDirectory = new File(Environment.getExternalStorageDirectory() + "/PetDogLog");
						// The whole folder is deleted on any success response without reading its
						// body, including files written after the list was built.
						StartActivity.this.RecursionDeleteFile(mDirectory);
					}
				}, "file[]", list, map);

		requestQueue.add(multipartRequest);
	}
	
	
	/**
	 * Deletes depth first, because File.delete fails on a non-empty directory: for a folder with
	 * two files, both files are removed, then the folder. A null listing is treated as empty and
	 * the directory delete is just attempted; a path that is neither a file nor a directory is
	 * left alone.
	 */
	public void RecursionDeleteFile(File file){  
	    if(file.isFile()){  
	        file.delete();  
	        return;  
	    }  
	    if(file.isDirectory()){  
	        File[] childFile = file.listFiles();  
	        if(childFile == null || childFile.length == 0){  
	            file.delete();  
	            return;  
	        }  
	        for(File f : childFile){  
	            RecursionDeleteFile(f);  
	        }  
	        file.delete();  
	        
	    }  
	}  

	@Override
	protected void onDestroy() {
		// Leaving the splash before the 2000 ms are up cancels the routing.
		handler.removeCallbacks(runnable);
		super.onDestroy();
	}

	@Override
	protected void onResume() {
		super.onResume();
		JPushInterface.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		JPushInterface.onPause(this);
	}
}
