/*
 * Presents a chooser for starting a post: take a camera photo, pick up to six gallery images, or
 * open LaunchSlip. Touches on the three image buttons darken them on press and restore them on
 * release. The release is then routed to onClick, which first requires a non-empty PetDogData.UID.
 * Captured or picked image paths go into the shared Bimp.drr list before PostDynamic starts and
 * the dialog finishes. A helper also decodes an image file downsampled by powers of two to fit
 * within 1000 pixels.
 */
package so.sunday.petdog.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

import me.nereo.multi_image_selector.MultiImageSelectorActivity;

import so.sunday.petdog.R;
import so.sunday.petdog.selectpic.Bimp;
import so.sunday.petdog.tools.PressEffect;
import so.sunday.petdog.utils.PetDogData;
import so.sunday.petdog.view.LoginDialog;

public class DynamicDialog extends Activity implements View.OnTouchListener{
	private ImageView mPhoto;
	private ImageView mGallery;
	private ImageView mAboutSlip;
	private RelativeLayout mExit;
	/**
	 * Request code for the camera; onActivityResult matches it alongside the gallery code 100.
	 */
	private static final int TAKE_PICTURE = 0;
	 /**
	  * Static handle on the most recently created instance, assigned in onCreate.
	  */
	 public static DynamicDialog mInstance;
	 /**
	  * File path the camera is asked to write to; set in photo() and read when the camera result
	  * returns.
	  */
	 private String path = "";
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE); 
		setContentView(R.layout.activity_dialog);
		mInstance = this;
		mExit = (RelativeLayout) findViewById(R.id.press);
		mPhoto = (ImageView) findViewById(R.id.photo);
		mGallery = (ImageView) findViewById(R.id.gallery);
		mAboutSlip = (ImageView) findViewById(R.id.about_slip);
		mPhoto.setOnTouchListener(this);
		mGallery.setOnTouchListener(this);
		mAboutSlip.setOnTouchListener(this);
		// Tapping the surrounding area closes the dialog without running any action.
		mExit.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}
	/**
	 * Called from onTouch on finger lift, not as a registered click listener. With an empty UID it
	 * shows the login dialog, and none of the three actions run.
	 */
	public void onClick(View v){
		if(PetDogData.UID.length()==0){
			LoginDialog.createProgressDialog(this);
		}else{
		switch (v.getId()){
		case R.id.photo:
			photo();
			break;
			
		case R.id.gallery:
			Intent intent = new Intent(DynamicDialog.this, MultiImageSelectorActivity.class);
            // 是否显示调用相机拍照
            intent.putExtra("show_camera", false);
            // 最大图片选择数量
            intent.putExtra("max_select_count", 6);
            // 设置模式 (多选)
            intent.putExtra("select_count_mode", 1);
            // The chosen paths come back in onActivityResult under request code 100.
            startActivityForResult(intent, 100);
			break;
			
		case R.id.about_slip:
			startActivity(new Intent(DynamicDialog.this,LaunchSlip.class));
			finish();
			break;
		}
	  }
	}
	public void photo(){
		Intent intent2 = new Intent("android.media.action.IMAGE_CAPTURE");
		// Creates the PetDog folder on external storage before the camera is handed a file inside
		// it.
		File f2 = new File(Environment.getExternalStorageDirectory() + "/PetDog/");
		if(!f2.exists()){
			f2.mkdirs();
		}
		// The millisecond timestamp names each capture, so successive photos get distinct files.
		File f = new File(Environment.getExternalStorageDirectory() + "/PetDog/" 
					+ String.valueOf(System.currentTimeMillis()) + ".jpg");
		// Stored before the camera starts, because the path is not read back from the result
		// intent.
		path = f.getPath();
		Uri imageUri = Uri.fromFile(f);
		// The camera writes the full image to this file URI, and onActivityResult then uses path.
		intent2.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
		startActivityForResult(intent2, TAKE_PICTURE);
        overridePendingTransition(R.anim.anim_fade,R.anim.anim_hold);
	}
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// A request code other than 0 or 100 just closes the dialog. A result that is not
		// RESULT_OK for 0 or 100 leaves the dialog open.
		switch (requestCode) {
		case TAKE_PICTURE:
    	 if (resultCode == RESULT_OK) {
    		
    		 // Appends to the shared list and keeps any paths already in it.
    		 Bimp.drr.add(path);
    		 Intent intent = new Intent(this, PostDynamic.class);
    		 startActivity(intent);
    		 finish();
    	 	}
    	 break;
    	 
		case 100:
			if(resultCode == RESULT_OK){
				// Replaces the shared list with the selector's result instead of appending to it.
				Bimp.drr = data.getStringArrayListExtra("select_result");
				Log.e("shenbotao", Bimp.drr.size()+"                 ??");
				Intent intent = new Intent(this, PostDynamic.class);
	    		 startActivity(intent);
	    		 finish();
			}
			break;
		default:
			finish();
			break;
		    }
		}
		@Override
		public boolean onTouch(View view, MotionEvent event) {
			switch (event.getAction()) {
			// 点下时的操作
			case MotionEvent.ACTION_DOWN:
				PressEffect.changeLight((ImageView)view, -80);
				break;
			// 手抬起时的操作
			case MotionEvent.ACTION_UP:
				PressEffect.changeLight((ImageView)view, 0);
				onClick(view);
				break;
			// Cancel restores brightness but does not call onClick.
			case MotionEvent.ACTION_CANCEL:
				PressEffect.changeLight((ImageView)view, 0);

			default:
				break;
			}
			return true;
		}
		/** 
		 * 图片按比例大小压缩方法 
		 *  
		 * @param picPath 
		 *            图片的路径 
		 * @return Bitmap 压缩后的图片 
		 * @throws IOException 
		 */  
		   public Bitmap revitionImageSize(String picPath) throws IOException {  
		      // The first pass decodes only the bounds, which fills outWidth and outHeight without
		      // allocating pixels. The stream is then closed, and a fresh one is opened for the
		      // real decode.
		      BufferedInputStream in = new BufferedInputStream(  
		            new FileInputStream(new File(picPath)));  
		      BitmapFactory.Options options = new BitmapFactory.Options();  
		      options.inJustDecodeBounds = true;  
		      BitmapFactory.decodeStream(in, null, options);  
		      in.close();  
		      int i = 0;  
		      Bitmap bitmap = null;  
		      while (true) {  
		         // Finds the smallest i at which both dimensions shifted right by i are at most
		         // 1000, then samples by 2^i. Example: 3000x2000 fails at i=0 (3000) and i=1
		         // (1500) but passes at i=2 (750x500), so inSampleSize is 4.
		         if ((options.outWidth >> i <= 1000)  
		               && (options.outHeight >> i <= 1000)) {  
		            in = new BufferedInputStream(  
		                  new FileInputStream(new File(picPath)));  
		            options.inSampleSize = (int) Math.pow(2.0D, i);  
		            options.inJustDecodeBounds = false;  
		            bitmap = BitmapFactory.decodeStream(in, null, options);  
		            break;  
		         }  
		         i += 1;  
		      }  
		      return bitmap;  
		   }  
	}
