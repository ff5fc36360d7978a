/*
 * Dialog showing one message on a background drawable chosen by the caller. Unlike the other
 * confirm dialogs in this package, its sure button only runs the optional listener and leaves the
 * dialog open, so that listener must close it if needed; the cancel button or a touch outside
 * closes it.
 */
package so.sunday.petdog.view;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import so.sunday.petdog.R;

public class DialogInfo extends Dialog implements
        View.OnClickListener {
    private ImageView head;
    private TextView btnSure;
    private TextView btnCancel;
    private TextView title;
    private TextView message;
    private int mHeadRes;
    private Context context;
    private String mInfo;
    private LinearLayout ln;

    public DialogInfo(Context context, String info,int headRes) {
        super(context, R.style.AlertDialogStyle);
        this.context=context;
        mInfo = info;
        mHeadRes=headRes;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.dialog_info2);

        head = (ImageView) findViewById(R.id.head);
        btnSure = (TextView) findViewById(R.id.btn_myinfo_sure);
        btnCancel = (TextView) findViewById(R.id.btn_myinfo_cancel);
        title = (TextView) findViewById(R.id.tv_share_title);
        message = (TextView) findViewById(R.id.message);
        ln= (LinearLayout) findViewById(R.id.ly_myinfo_changeaddress_child);

        message.setText(mInfo);

        setCanceledOnTouchOutside(true);

        // The headRes given to the constructor becomes the background of the inner layout.
        ln.setBackgroundResource(mHeadRes);


        btnSure.setOnClickListener(this);
        btnCancel.setOnClickListener(this);
    }

    private OnSingleSureListener onSingleSureListener;

    public void setSingleSureListener(OnSingleSureListener onSingleSureListener) {
        this.onSingleSureListener = onSingleSureListener;
    }

    @Override
    public void onClick(View v) {
        // Sure never dismisses; with no listener set, pressing it does nothing at all.
        if (v == btnSure) {
            if (onSingleSureListener != null) {
                onSingleSureListener.onClick();
            }
        } else if (v == btnCancel) {
            dismiss();
        }
    }

    public interface OnSingleSureListener {
        void onClick();
    }
}
