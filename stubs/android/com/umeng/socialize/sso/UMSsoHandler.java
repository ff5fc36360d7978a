/*
 * Stand-in for the Umeng social SDK's UMSsoHandler: a platform's login/share handler. There is no
 * platform client here, so it only remembers its settings; addToSocialSDK registers it for the
 * share panel.
 */
package com.umeng.socialize.sso;

import android.content.Intent;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.controller.ShareConfig;

/**
 * Base of the platform handlers: a target url, a request code and the registration.
 */
public abstract class UMSsoHandler {
	private static final int REQUEST_CODE_BASE = 0x5A00;

	private SHARE_MEDIA mPlatform;
	private String mTargetUrl;
	private int mLastResultCode;
	private Intent mLastResultData;

	protected UMSsoHandler(SHARE_MEDIA platform) {
		mPlatform = platform;
	}

	/** The platform this handler serves. */
	public SHARE_MEDIA getPlatform() {
		return mPlatform;
	}

	protected void setPlatform(SHARE_MEDIA platform) {
		mPlatform = platform;
	}

	public void setTargetUrl(String url) {
		mTargetUrl = url;
	}

	public String getTargetUrl() {
		return mTargetUrl;
	}

	/** The activity request code this handler would authorize with. */
	public int getRequestCode() {
		return REQUEST_CODE_BASE + mPlatform.ordinal();
	}

	/** Registers this handler as the one for its platform (replacing an earlier one). */
	public void addToSocialSDK() {
		ShareConfig.addHandler(this);
	}

	/** Receives an authorization result; nothing is authorized here, the result is only kept. */
	public void authorizeCallBack(int requestCode, int resultCode, Intent data) {
		mLastResultCode = resultCode;
		mLastResultData = data;
	}

	public int getLastResultCode() {
		return mLastResultCode;
	}

	public Intent getLastResultData() {
		return mLastResultData;
	}
}
