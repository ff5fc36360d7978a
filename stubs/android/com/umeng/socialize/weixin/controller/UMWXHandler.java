/*
 * Stand-in for the Umeng social SDK's UMWXHandler: the WeChat handler (friends, or Moments after
 * setToCircle(true)); keeps its app id, secret and title.
 */
package com.umeng.socialize.weixin.controller;

import android.content.Context;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.sso.UMSsoHandler;

/**
 * Handler for {@link SHARE_MEDIA#WEIXIN}, or {@link SHARE_MEDIA#WEIXIN_CIRCLE} once marked so.
 */
public class UMWXHandler extends UMSsoHandler {
	private final String mAppId;
	private final String mAppSecret;
	private String mTitle;

	public UMWXHandler(Context context, String appId, String appSecret) {
		super(SHARE_MEDIA.WEIXIN);
		mAppId = appId;
		mAppSecret = appSecret;
	}

	/** true: this handler serves Moments instead of friends. */
	public void setToCircle(boolean toCircle) {
		setPlatform(toCircle ? SHARE_MEDIA.WEIXIN_CIRCLE : SHARE_MEDIA.WEIXIN);
	}

	public void setTitle(String title) {
		mTitle = title;
	}

	public String getTitle() {
		return mTitle;
	}

	public String getAppId() {
		return mAppId;
	}

	public String getAppSecret() {
		return mAppSecret;
	}
}
