/*
 * Success dialog that appends a saving-images note to the given message and keeps its sure button
 * disabled during a short countdown. onCreate posts runnable on handler; runnable repaints the
 * button and reposts itself until countdown reaches zero, then makes the button clickable and red.
 * A sure click runs the OnWalkdogSuccessListener if one is set, and both buttons dismiss the
 * dialog.
 */
package so.sunday.petdog.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.TextView;

import so.sunday.petdog.R;

public class WalkdogSuccessDialog extends Dialog implements View.OnClickListener{

	private TextView btnSure;
	private TextView btnCancel;
	private TextView title;
	private Context context;
	private OnWalkdogSuccessListener onWalkdogSuccessListener;
	private TextView message;
	private String mTitle;//标题
	private String mMessage;//内容
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialog_new_single);
		btnSure = (TextView)findViewById(R.id.btn_myinfo_sure);
		btnCancel = (TextView)findViewById(R.id.btn_myinfo_cancel);
		title=(TextView)findViewById(R.id.tv_share_title);
		message=(TextView)findViewById(R.id.message);
		title.setText(mTitle);
		message.setText(mMessage+"，正在保存图片。");
		btnSure.setText("确定("+countdown+")");
		btnSure.setOnClickListener(this);
		// Clicks are ignored until the countdown's final run re-enables the button.
		btnSure.setClickable(false);
		handler.post(runnable);
		btnCancel.setOnClickListener(this);
	}
	 public WalkdogSuccessDialog(Context context,String title,String message) {
		super(context,R.style.ShareDialog);
		this.context = context;
		this.mTitle=title;
		this.mMessage=message;
	}
	 public void setWalkdogSuccessListener(OnWalkdogSuccessListener onWalkdogSuccessListener){
		  this.onWalkdogSuccessListener = onWalkdogSuccessListener;
	  }
	public interface OnWalkdogSuccessListener{
		public void onClick();
	}
	@Override
	public void onClick(View v) {
		if(v == btnSure){
			if(onWalkdogSuccessListener != null){
				onWalkdogSuccessListener.onClick();
			}
		}
		dismiss();
	}
	/**
	 * 延迟逻辑
	 */
	int countdown=3;
	/**
	 * new Handler() binds to the looper of the thread that constructs the dialog, so runnable runs
	 * there.
	 */
	Handler handler = new Handler();  
	/**
	 * With countdown at 3, successive runs show 3, 2 and 1 about 980 ms apart, and the fourth run,
	 * roughly 2.9 s after show, enables the button.
	 */
	Runnable runnable=new Runnable() {
		
		@Override
		public void run() {
			if(countdown>0){
				btnSure.setText("确定"+"("+countdown+")");
				countdown--;
				handler.postDelayed(runnable, 980);//约每秒执行一次
			}else{
				btnSure.setClickable(true);
				btnSure.setText("确定");
				btnSure.setTextColor(0xffff0000);
			}
		}
	};

}
