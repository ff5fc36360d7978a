/*
 * Shows an upload-in-progress dialog whose message text animates while it is visible. A runnable
 * posted on a Handler reposts itself every 800 ms from onStart until onStop.
 */
package so.sunday.petdog.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.widget.TextView;

import so.sunday.petdog.R;

public class DialogUpload extends Dialog {
    
    private Context context;
    private OnSureListener onSureListener;
    private TextView message;
    /**
     * Step counter for the animation: 0, 1 and 2 show one to three dots and advance; 3 falls to
     * default, shows one dot again and resets to 0. The sequence is therefore . .. ... . . .. ...,
     * so one dot stays for two ticks.
     */
    private int time = 0;
    
    Handler handler = new Handler();
    // cycles the trailing dots of the upload message
    Runnable runnable = new Runnable() {

		@Override
		public void run() {
			switch (time) {
			case 0:
				message.setText("正在上传,请稍候.");
				time++;
				break;
			case 1:
				message.setText("正在上传,请稍候..");
				time++;
				break;
			case 2:
				message.setText("正在上传,请稍候...");
				time++;
				break;
			default:
				message.setText("正在上传,请稍候.");
				time = 0;
				break;
			}
			handler.postDelayed(this, 800);
		}

    };

    public void setSureListener(OnSureListener onSureListener) {
    	this.onSureListener = onSureListener;
    }
    
    public DialogUpload(Context context) {
		super(context, R.style.ShareDialog);
		this.context = context;
	}

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_new_upload);
        message = (TextView) findViewById(R.id.message);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Posted only after onCreate's findViewById, because the runnable writes to message on its
        // first tick; each showing starts the ticks and dismissing stops them.
        handler.post(runnable);
    }

    @Override
    protected void onStop() {
        super.onStop();
        handler.removeCallbacks(runnable);
    }

    public interface OnSureListener {
		public void onClick();
	}
}
