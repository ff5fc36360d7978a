/*
 * Dialog built from the view_dialog layout with title, message, ok and cancel views; the three
 * constructors differ only in which texts they set. Views are inflated and bound in the
 * constructor rather than in onCreate, so the texts are in place before show. Both buttons report
 * to one listener with the clicked View, so the caller tells ok from cancel by its id, and the
 * dialog never closes itself.
 */
package so.sunday.petdog.view;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import so.sunday.petdog.R;

/**
 * Describe: 自定义需要dialog，方便统一
 */
public class MyDialog extends Dialog implements View.OnClickListener {

    private OnMyDialogButtonClickListener listener;

    /**
     * 构造函数，需要传入title和message进行提醒
     */
    public MyDialog(Context context, String title, String message) {
        super(context, R.style.MyDialog);

        // Inflated with no parent and then passed whole to setContentView below, which attaches it
        // to the dialog window.
        View layout = ((LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.view_dialog, null);

        TextView mTitle = (TextView) layout.findViewById(R.id.title);
        TextView mMessage = (TextView) layout.findViewById(R.id.message);

        mTitle.setText(title);
        mMessage.setText(message);

        TextView mCancel = (TextView) layout.findViewById(R.id.cancel);
        TextView mOk = (TextView) layout.findViewById(R.id.ok);

        mOk.setOnClickListener(this);
        mCancel.setOnClickListener(this);

        setContentView(layout);
    }

    /**
     * 只使用两个按钮进行展示，传入的数值只改变两个按钮要展示的文字
     */
    public MyDialog(Context context, String title, String message, String btn01, String btn02) {
        super(context, R.style.MyDialog);

        View layout = ((LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.view_dialog, null);

        TextView mTitle = (TextView) layout.findViewById(R.id.title);
        TextView mMessage = (TextView) layout.findViewById(R.id.message);

        TextView mCancel = (TextView) layout.findViewById(R.id.cancel);
        TextView mOk = (TextView) layout.findViewById(R.id.ok);

        mTitle.setText(title);
        mMessage.setText(message);

        // btn01 labels the ok view and btn02 labels the cancel view, the reverse of their
        // declaration order above.
        mOk.setText(btn01);
        mCancel.setText(btn02);

        mOk.setOnClickListener(this);
        mCancel.setOnClickListener(this);

        setContentView(layout);
    }

    /**
     * Leaves title, message and button texts at the layout's own values.
     */
    public MyDialog(Context context) {
        super(context, R.style.MyDialog);

        View layout = ((LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.view_dialog, null);

        TextView mTitle = (TextView) layout.findViewById(R.id.title);
        TextView mMessage = (TextView) layout.findViewById(R.id.message);

        TextView mCancel = (TextView) layout.findViewById(R.id.cancel);
        TextView mOk = (TextView) layout.findViewById(R.id.ok);

        mOk.setOnClickListener(this);
        mCancel.setOnClickListener(this);

        setContentView(layout);
    }


    @Override
    public void onClick(View v) {
        // setOnMyDialogButtonClickListener must be called before any button can be pressed; the
        // clicked view is passed on unchanged.
        listener.onMyDialogButtonClick(v);
    }

    /**
     * Replaces any earlier listener; only one receives clicks.
     */
    public void setOnMyDialogButtonClickListener(OnMyDialogButtonClickListener l) {
        listener = l;
    }

    public interface OnMyDialogButtonClickListener {
        public void onMyDialogButtonClick(View view);
    }

}
