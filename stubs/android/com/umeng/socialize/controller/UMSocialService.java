/*
 * Stand-in for the Umeng social SDK's UMSocialService: keeps the share text and the per-platform
 * contents; openShare shows a plain panel (built in code) listing the configured platforms with
 * the share text. Nothing is sent anywhere; the last opened share is readable through
 * getLastOpenedShare().
 */
package com.umeng.socialize.controller;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.util.TypedValue;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.BaseShareContent;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.sso.UMSsoHandler;
import com.umeng.socialize.weixin.controller.UMWXHandler;

import java.util.ArrayList;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;

/**
 * The share service: what to share and the panel that offers it.
 */
public class UMSocialService {
	private static volatile OpenedShare sLastOpened;

	private final ShareConfig mConfig = new ShareConfig();
	private final Map<SHARE_MEDIA, BaseShareContent> mMedia = new EnumMap<SHARE_MEDIA, BaseShareContent>(SHARE_MEDIA.class);
	private String mShareContent;

	UMSocialService(String descriptor) {
	}

	/** The text shared where a platform has no text of its own. */
	public void setShareContent(String text) {
		mShareContent = text;
	}

	/** Sets the content of the platform the given content is for (replacing an earlier one). */
	public void setShareMedia(BaseShareContent content) {
		mMedia.put(content.getTargetPlatform(), content);
	}

	public ShareConfig getConfig() {
		return mConfig;
	}

	/**
	 * Records what each configured platform would share and shows the share panel on the
	 * activity. The second argument of the SDK call has no effect here.
	 */
	public void openShare(Activity activity, boolean flag) {
		List<OpenedShare.Entry> entries = new ArrayList<OpenedShare.Entry>();
		for (SHARE_MEDIA platform : mConfig.getPlatforms()) {
			entries.add(resolve(platform));
		}
		final OpenedShare share = new OpenedShare(mShareContent, entries);
		sLastOpened = share;
		if (activity == null || activity.isFinishing()) {
			return;
		}
		showPanel(activity, share);
	}

	/** The share whose panel was opened last (by any service), or null. */
	public static OpenedShare getLastOpenedShare() {
		return sLastOpened;
	}

	private OpenedShare.Entry resolve(SHARE_MEDIA platform) {
		BaseShareContent content = mMedia.get(platform);
		UMSsoHandler handler = ShareConfig.getHandler(platform);
		String text = content != null && content.getShareContent() != null
				? content.getShareContent() : mShareContent;
		String title = content != null ? content.getTitle() : null;
		if (title == null && handler instanceof UMWXHandler) {
			title = ((UMWXHandler) handler).getTitle();
		}
		String url = content != null ? content.getTargetUrl() : null;
		if (url == null && handler != null) {
			url = handler.getTargetUrl();
		}
		UMImage image = content != null ? content.getShareImage() : null;
		return new OpenedShare.Entry(platform, text, title, url, image);
	}

	private static void showPanel(Activity activity, final OpenedShare share) {
		int pad = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 16,
				activity.getResources().getDisplayMetrics());
		LinearLayout panel = new LinearLayout(activity);
		panel.setOrientation(LinearLayout.VERTICAL);
		panel.setPadding(pad, pad, pad, pad);
		TextView text = new TextView(activity);
		text.setText(share.getShareText() != null ? share.getShareText() : "");
		text.setPadding(0, 0, 0, pad);
		panel.addView(text);
		final AlertDialog[] dialog = new AlertDialog[1];
		for (final OpenedShare.Entry entry : share.getEntries()) {
			Button button = new Button(activity);
			button.setText(entry.platform.getLabel());
			button.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					share.setChosenPlatform(entry.platform);
					if (dialog[0] != null) {
						dialog[0].dismiss();
					}
				}
			});
			panel.addView(button, new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
		}
		ScrollView scroll = new ScrollView(activity);
		scroll.addView(panel);
		dialog[0] = new AlertDialog.Builder(activity)
				.setTitle("分享到")
				.setView(scroll)
				.setNegativeButton("取消", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface d, int which) {
						d.dismiss();
					}
				})
				.create();
		dialog[0].show();
	}
}
