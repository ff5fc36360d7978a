/*
 * Keeps at most one loading dialog in a static field: showLoading builds and shows it on the first
 * call and returns that same dialog afterwards, until removeLoddingDialog dismisses it and clears
 * the field.
 */
package so.sunday.petdog.view;

import android.app.Dialog;
import android.content.Context;

import so.sunday.petdog.R;

public class LoadingDialog {

    private static LoadDialog mLoadDialog = null;

    public static Dialog createProgressDialog(Context context) {
        return showLoading(context);
    }

    public static void removeLoddingDialog() {
        if (mLoadDialog != null) {
            mLoadDialog.dismiss();
            mLoadDialog = null;
        }
        try {
            mLoadDialog.dismiss();
        } catch (Exception e) {
        }

    }

    public static LoadDialog showLoading(Context context) {
        // A later call with a different Context still returns the dialog built with the first one.
        if (mLoadDialog != null) {
            return mLoadDialog;
        }
        mLoadDialog = new LoadDialog(context, R.style.Theme_CustomDialog4);
        mLoadDialog.show();
        // Set after show, so outside touches never close the loading dialog.
        mLoadDialog.setCanceledOnTouchOutside(false);
        return mLoadDialog;
    }
}
