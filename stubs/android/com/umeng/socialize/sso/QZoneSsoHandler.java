/* Stand-in for the Umeng social SDK's QZoneSsoHandler: the QQ Zone handler; keeps its app id and key. */
package com.umeng.socialize.sso;

import android.app.Activity;

import com.umeng.socialize.bean.SHARE_MEDIA;

/**
 * Handler for {@link SHARE_MEDIA#QZONE}.
 */
public class QZoneSsoHandler extends UMSsoHandler {
	private final String mAppId;
	private final String mAppKey;

	public QZoneSsoHandler(Activity activity, String appId, String appKey) {
		super(SHARE_MEDIA.QZONE);
		mAppId = appId;
		mAppKey = appKey;
	}

	public String getAppId() {
		return mAppId;
	}

	public String getAppKey() {
		return mAppKey;
	}
}
