/*
 * Title-and-message dialog with sure and cancel buttons on the dialog_new_single layout. Any
 * button click closes it, and the sure button first runs the optional listener, so the listener
 * still sees the dialog showing. Text is applied in onCreate from values captured by the
 * constructor.
 */
package so.sunday.petdog.view;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import so.sunday.petdog.R;

public class DialogSingle extends Dialog implements
        View.OnClickListener {
    private TextView btnSure;
    private TextView btnCancel;
    private TextView title;
    private TextView message;
    private Context context;
    private String mTitle;
    private String mMessage;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.dialog_new_single);
        btnSure = (TextView) findViewById(R.id.btn_myinfo_sure);
        btnCancel = (TextView) findViewById(R.id.btn_myinfo_cancel);
        title = (TextView) findViewById(R.id.tv_share_title);
        message = (TextView) findViewById(R.id.message);
        title.setText(mTitle);
        // Values are read here, so changing them after the first show has no effect on the views.
        message.setText(mMessage);

        btnSure.setOnClickListener(this);
        btnCancel.setOnClickListener(this);
    }

    private OnSingleSureListener onSingleSureListener;

    public void setSingleSureListener(OnSingleSureListener onSingleSureListener) {
        this.onSingleSureListener = onSingleSureListener;
    }

    public DialogSingle(Context context, String title, String message) {
        super(context, R.style.ShareDialog);
        this.context = context;
        mTitle = title;
        mMessage = message;
    }

    @Override
    public void onClick(View v) {
        // Sure runs the listener only if one was set; dismiss below runs for both buttons.
        if (v == btnSure) {
            if (onSingleSureListener != null) {
                onSingleSureListener.onClick();
            }
        }
        dismiss();
    }

    public interface OnSingleSureListener {
         void onClick();
    }
}
