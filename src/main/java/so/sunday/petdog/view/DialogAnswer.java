/*
 * Dialog that shows how many answers were right plus a second message, on a background drawable
 * chosen by the caller. Views are looked up and filled in onCreate, so the texts and background
 * are applied when the dialog is first shown. Any button click closes it, and the sure button
 * first runs the optional listener.
 */
package so.sunday.petdog.view;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import so.sunday.petdog.R;

/**
 * Shows a score and a second message. The sure button calls the listener; both buttons close this
 * dialog.
 */
public class DialogAnswer extends Dialog implements
        View.OnClickListener {
    private ImageView head;
    private TextView btnSure;
    private TextView btnCancel;
    private TextView title;
    private TextView message;
    private TextView message2;
    private int mHeadRes;
    private Context context;
    private String mInfo;
    private String mInfo2 = "";
    private LinearLayout layout;

    /**
     * info is placed into a fixed sentence, info2 is shown as given, and headRes becomes the
     * background of the inner layout rather than of the head image.
     */
    public DialogAnswer(Context context, String info, String info2,int headRes) {
        super(context, R.style.AlertDialogStyle);
        this.context=context;
        mInfo = info;
        mInfo2=info2;
        mHeadRes=headRes;

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.dialog_answer2);

        head = (ImageView) findViewById(R.id.head);
        btnSure = (TextView) findViewById(R.id.btn_myinfo_sure);
        btnCancel = (TextView) findViewById(R.id.btn_myinfo_cancel);
        title = (TextView) findViewById(R.id.tv_share_title);
        message = (TextView) findViewById(R.id.message);
        message2 = (TextView) findViewById(R.id.message2);

        // info is inserted into the sentence as is, e.g. info "3" reads 您答对了3题!.
        message.setText("您答对了"+mInfo+"题!");
        layout= (LinearLayout) findViewById(R.id.ly_myinfo_changeaddress_child);

        // split needs mInfo2 to be non-null; the constructor replaces the "" default with whatever
        // info2 was passed.
        String[] s = mInfo2.split(",");
        Log.e("petdog_debug",s.length+"       ");
        String result = "";
        for (int i = 0; i < s.length;i++){
            result+=s[i]+"\n";
        }
        message2.setText(mInfo2);

        // A touch outside closes the dialog without calling the listener.
        setCanceledOnTouchOutside(true);

        layout.setBackgroundResource(mHeadRes);

        btnSure.setOnClickListener(this);
        btnCancel.setOnClickListener(this);
    }

    private OnSingleSureListener onSingleSureListener;

    public void setSingleSureListener(OnSingleSureListener onSingleSureListener) {
        this.onSingleSureListener = onSingleSureListener;
    }

    @Override
    public void onClick(View v) {
        // The listener runs while the dialog is still showing; dismiss follows for both buttons,
        // and with no listener set the sure button only closes it.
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
