package so.sunday.petdog.view;

import android.app.Dialog;
import android.content.Context;

import so.sunday.petdog.R;

/**
 * The shared loading spinner that {@link LoadingDialog} shows while a request runs: a progress
 * wheel with the text "加载中...". The back key closes it; an outside touch is turned off by the
 * caller.
 */
public class LoadDialog extends Dialog {

	public LoadDialog(Context context, int theme) {
		super(context, theme);
		setContentView(R.layout.dialog_loading);
	}
}
