/*
 * Confirmation dialog that shows a caller-supplied title and message with sure and cancel buttons.
 * The constructor only stores the texts, and onCreate applies them when the dialog is first shown.
 * Either button dismisses the dialog, but only the sure button calls the OnSureListener, and only
 * if one has been set.
 */
package so.sunday.petdog.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import so.sunday.petdog.R;

public class TaskOverDialog extends Dialog implements View.OnClickListener{

	private TextView btnSure;
	private TextView btnCancel;
	private TextView title;
	private Context context;
	private OnSureListener onSureListener;
	private TextView message;
	private String mTitle;//标题
	private String mMessage;//内容
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialog_task_over);
		btnSure = (TextView)findViewById(R.id.btn_myinfo_sure);
		btnCancel = (TextView)findViewById(R.id.btn_myinfo_cancel);
		title=(TextView)findViewById(R.id.tv_share_title);
		message=(TextView)findViewById(R.id.message);
		title.setText(mTitle);
		message.setText(mMessage);
		btnSure.setOnClickListener(this);
		btnCancel.setOnClickListener(this);
	}
	  /**
	   * Can be set before or after show; it is read only when the sure button is clicked.
	   */
	  public void setSureListener(OnSureListener onSureListener){
		  this.onSureListener = onSureListener;
	  }
	 public TaskOverDialog(Context context,String title,String message) {
		super(context,R.style.ShareDialog);
		this.context = context;
		this.mTitle=title;
		this.mMessage=message;
	}
	public interface OnSureListener{
		public void onClick();
	}

	@Override
	public void onClick(View v) {
		// Buttons are compared by identity with the views found in onCreate.
		if(v == btnSure){
			if(onSureListener != null){
				onSureListener.onClick();
			}
		}
		dismiss();
	}
}
