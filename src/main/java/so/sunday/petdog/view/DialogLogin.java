/*
 * Two-button prompt with a title and message, used by LoginDialog, which keeps one shared
 * instance. Cancel goes through LoginDialog.removeLoddingDialog instead of dismiss, so the shared
 * reference is cleared along with the window. Sure only runs the listener, which LoginDialog sets
 * to open the login screen and clear that instance.
 */
package so.sunday.petdog.view;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import so.sunday.petdog.R;

public class DialogLogin extends Dialog implements
        View.OnClickListener {
    private TextView btnSure;
    private TextView btnCancel;
    private TextView title;
    private TextView message;
    private Context context;
    private String mTitle;
    private String mMessage;

    /**
     * Title and message come from fields set in the constructor, so they must be in place before
     * show triggers onCreate.
     */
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

    private OnSingleSureListener onSingleSureListener;

    public void setSingleSureListener(OnSingleSureListener onSingleSureListener) {
        this.onSingleSureListener = onSingleSureListener;
    }

    public DialogLogin(Context context, String title, String message) {
        super(context, R.style.ShareDialog);
        this.context = context;
        mTitle = title;
        mMessage = message;
    }

    @Override
    public void onClick(View v) {
        if (v == btnSure) {
            if (onSingleSureListener != null) {
                onSingleSureListener.onClick();
            }
        } else if (v == btnCancel) {
            // Closes and clears whatever instance LoginDialog holds; a DialogLogin shown by any
            // other route is not closed by this button.
            LoginDialog.removeLoddingDialog();
        }
    }

    public interface OnSingleSureListener {
        void onClick();
    }
}
