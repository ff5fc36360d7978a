/*
 * Drives the settings screen: a toggle that reads and writes the stored disturb flag, a row that
 * empties the image loader's memory and disc caches, a help row that opens Feedback only when a
 * user id is set, and an exit row that logs out unless a walk is running. The three rows and the
 * title-bar back button all share the one onClick switch on view id. Leaving by back also sends
 * message 1 to MapFragment's handler when that handler exists.
 */
package so.sunday.petdog.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.nostra13.universalimageloader.core.ImageLoader;

import so.sunday.petdog.R;
import so.sunday.petdog.fragment.MapFragment;
import so.sunday.petdog.fragment.WalkDogFragment;
import so.sunday.petdog.utils.PetDogData;
import so.sunday.petdog.utils.PetDogSharedPreferences;
import so.sunday.petdog.view.DialogSingle;
import so.sunday.petdog.view.DialogSingle.OnSingleSureListener;
import so.sunday.petdog.view.DialogTest;
import so.sunday.petdog.view.DialogTest.OnSureListener;
import so.sunday.petdog.view.LoginDialog;

public class Settings extends Activity implements OnClickListener {
	private RelativeLayout mBackButton;
	private TextView mBackTitle;
	private TextView mBackConfirm;
	private ToggleButton mSwitch;
	private RelativeLayout mClean;
	private RelativeLayout mHelp;
	private RelativeLayout mExit;
	/**
	 * Mirrors the toggle's state; the listener flips it itself instead of reading isChecked, so it
	 * must start equal to the toggle, which initView sets from the stored flag.
	 */
	private boolean isCheck;
    protected ImageLoader imageLoader = ImageLoader.getInstance();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_settings);
		initView();
	}
	private void initView() {
		mSwitch = (ToggleButton) findViewById(R.id.switch_button);
		mClean = (RelativeLayout) findViewById(R.id.clean);
		mHelp = (RelativeLayout) findViewById(R.id.help);
		mExit = (RelativeLayout) findViewById(R.id.exit);
		mClean.setOnClickListener(this);
		mHelp.setOnClickListener(this);
		mExit.setOnClickListener(this);
		// disturb flag 0 means the switch is on
		if (PetDogSharedPreferences.getDisturb(Settings.this) == 0) {
		    // This runs before the change listener is attached below, so setting the initial state
		    // neither flips isCheck nor rewrites the stored flag.
		    mSwitch.setChecked(true);
			isCheck = true;
		} else {
		    mSwitch.setChecked(false);
			isCheck = false;
		}
		
		mSwitch.setOnCheckedChangeListener(new OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
					// Only reacts while the toggle is clickable. On a tap from off to on, isCheck
					// goes from false to true, flag 0 is stored, and setChecked(true) matches the
					// state already shown, so the listener is not run again.
					if(buttonView.isClickable()){
				    		isCheck = !isCheck;
				    		int flag = 0;
				    		if(isCheck){
					   			flag = 0;
				    		}else{
				    			flag = 1;
				    		}
				    		PetDogSharedPreferences.setDisturb(Settings.this, flag);
					   		mSwitch.setChecked(isCheck);
				    	}
			}
		});
		
		setBackView();
	}
	
	private void setBackView() {
		mBackButton = (RelativeLayout) findViewById(R.id.button_back);
		mBackTitle = (TextView) findViewById(R.id.button_title);
		mBackConfirm = (TextView) findViewById(R.id.button_confirm);	
		mBackTitle.setText("设置");
		mBackConfirm.setText("");
		mBackButton.setOnClickListener(this);
	}

	@Override
	public void onBackPressed() {
		// super finishes the activity first; the map handler is then sent message 1, and the
		// title-bar back button reaches the same code through onClick.
		super.onBackPressed();
		if (MapFragment.MapMessage != null) {
			MapFragment.MapMessage.sendEmptyMessage(1);
		}
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.button_back:
			this.onBackPressed();
			break;
		case R.id.clean:
			// Both caches are emptied before the dialog appears; the dialog's sure button cancels
			// it.
			imageLoader.clearMemoryCache();
            imageLoader.clearDiscCache();
			final DialogSingle mChangeAddressDialog = new DialogSingle(this,"提示", "成功清理所有缓存!");
			mChangeAddressDialog.show();
			mChangeAddressDialog.setSingleSureListener(new OnSingleSureListener() {
				public void onClick() {
					mChangeAddressDialog.cancel();
				}
			});
			break;
		case R.id.help:
			// An empty UID is the logged-out state (logout sets it to empty), so the login dialog
			// is shown instead of Feedback.
			if(PetDogData.UID.length()==0){
				LoginDialog.createProgressDialog(this);
			}else{
				startActivity(new Intent(this,Feedback.class));
			}
			break;
		case R.id.exit:
			// The walk-in-progress flag is a static on WalkDogFragment; while it is set, logout is
			// refused with a notice.
			if(WalkDogFragment.StartWalk){
				final DialogSingle mChangeAddressDialog1 = new DialogSingle(this,"提示", "您正在遛狗,无法退出!请先结束遛狗!");
				mChangeAddressDialog1.show();
				mChangeAddressDialog1.setSingleSureListener(new OnSingleSureListener() {
					public void onClick() {
						mChangeAddressDialog1.cancel();
					}
				});
			}else{
				final DialogTest mChangeAddressDialog2 = new DialogTest(this,"提示", "您确定要退出当前账号吗?");
				mChangeAddressDialog2.show();
				mChangeAddressDialog2.setSureListener(new OnSureListener() {
					public void onClick() {
						// The stored user and token and the in-memory UID are cleared, so every
						// UID check (also after a restart) sees a logged-out user; finishing keeps
						// Settings off the back stack.
						PetDogSharedPreferences.getSP(Settings.this).edit().remove("json").remove("auth_token").commit();
						PetDogData.UID = "";
						startActivity(new Intent(Settings.this,Login.class));
						Settings.this.finish();
					}
				});
			}
			break;
		}
	}

}
