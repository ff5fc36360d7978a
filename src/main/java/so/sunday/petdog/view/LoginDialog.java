/*
 * Shows one shared login prompt built from DialogLogin and kept in a static field. The sure button
 * opens the Login activity and then clears the instance; the cancel button and the back key also
 * go through removeLoddingDialog, so the next showLoading call builds a fresh prompt.
 */
package so.sunday.petdog.view;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;

import so.sunday.petdog.activity.Login;

public class LoginDialog {

    private static DialogLogin mLoadDialog = null;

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

    /**
     * While a prompt is held, repeated calls return it and add no second window or listeners.
     */
    public static DialogLogin showLoading(final Context context) {
        if (mLoadDialog != null) {
            return mLoadDialog;
        }
        mLoadDialog = new DialogLogin(context, "提示", "此功能需要登陆后查看,是否登陆?");
        mLoadDialog.show();

        mLoadDialog.setSingleSureListener(new DialogLogin.OnSingleSureListener() {
            @Override
            public void onClick() {
                // The login screen is started first; the prompt is then dismissed and the field
                // cleared.
                context.startActivity(new Intent(context,Login.class));
                removeLoddingDialog();
            }
        });
        // A touch outside does not close it; the buttons and the back key do, and each clears the
        // shared instance.
        mLoadDialog.setCanceledOnTouchOutside(false);
        mLoadDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                removeLoddingDialog();
            }
        });
        return mLoadDialog;
    }
}
