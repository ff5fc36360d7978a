/*
 * Two-button dialog with the same behaviour as DialogSingle, but on the dialogtest layout shared
 * with DialogLogin and with a listener type named OnSureListener. Title and message are captured
 * by the constructor and applied in onCreate; any button click closes the dialog after sure runs
 * its listener.
 */
package so.sunday.petdog.view;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import so.sunday.petdog.R;

public class DialogTest extends Dialog implements
        View.OnClickListener {
    private TextView btnSure;
    private TextView btnCancel;
    private TextView title;
    private TextView message;
    private Context context;
    private String mTitle;
    private String mMessage;

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.dialogtest);
        btnSure = (TextView) findViewById(R.id.btn_myinfo_sure);
        btnCancel = (TextView) findViewById(R.id.btn_myinfo_cancel);
        title = (TextView) findViewById(R.id.tv_share_title);
        message = (TextView) findViewById(R.id.message);
        title.setText(mTitle);
        message.setText(mMessage);

        btnSure.setOnClickListener(this);
        btnCancel.setOnClickListener(this);
    }

    private OnSureListener onSureListener;

    /**
     * The parameter is named after the single-sure type, but it is stored as the OnSureListener
     * that onClick calls.
     */
    public void setSureListener(OnSureListener onSingleSureListener) {
        this.onSureListener = onSingleSureListener;
    }

    public DialogTest(Context context, String title, String message) {
        super(context, R.style.ShareDialog);
        this.context = context;
        mTitle = title;
        mMessage = message;
    }

    @Override
    public void onClick(View v) {
        // The listener runs before dismiss, so it can still read the dialog's state.
        if (v == btnSure) {
            if (onSureListener != null) {
                onSureListener.onClick();
            }
        }
        dismiss();
    }

    public interface OnSureListener {
         void onClick();
    }
}
