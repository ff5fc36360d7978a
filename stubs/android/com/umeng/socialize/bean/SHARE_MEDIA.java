/* Stand-in for the Umeng social SDK's SHARE_MEDIA: the share platforms the app names. */
package com.umeng.socialize.bean;

/**
 * A share platform, with the label the share panel shows for it.
 */
public enum SHARE_MEDIA {
	WEIXIN("微信"),
	WEIXIN_CIRCLE("微信朋友圈"),
	QQ("QQ"),
	QZONE("QQ空间"),
	SINA("新浪微博"),
	SMS("短信");

	private final String mLabel;

	SHARE_MEDIA(String label) {
		mLabel = label;
	}

	/** The name shown in the share panel. */
	public String getLabel() {
		return mLabel;
	}
}
