/* Stand-in for the Umeng social SDK's QQShareContent: the share content for QQ. */
package com.umeng.socialize.media;

import com.umeng.socialize.bean.SHARE_MEDIA;

/**
 * Share content for {@link SHARE_MEDIA#QQ}; also keeps the app's web site link.
 */
public class QQShareContent extends BaseShareContent {
	private String mAppWebSite;

	public QQShareContent() {
		super(SHARE_MEDIA.QQ);
	}

	public void setAppWebSite(String url) {
		mAppWebSite = url;
	}

	public String getAppWebSite() {
		return mAppWebSite;
	}
}
