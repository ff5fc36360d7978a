/* Stand-in for the Umeng social SDK's per-platform share contents: their common part. */
package com.umeng.socialize.media;

import com.umeng.socialize.bean.SHARE_MEDIA;

/**
 * What one platform shares: text, title, link and image. Values left null fall back to the
 * service's share text and to the platform's SSO handler when the share panel opens.
 */
public abstract class BaseShareContent {
	private final SHARE_MEDIA mPlatform;
	private String mShareContent;
	private String mTitle;
	private String mTargetUrl;
	private UMImage mShareImage;

	protected BaseShareContent(SHARE_MEDIA platform) {
		mPlatform = platform;
	}

	/** The platform this content is for. */
	public SHARE_MEDIA getTargetPlatform() {
		return mPlatform;
	}

	public void setShareContent(String text) {
		mShareContent = text;
	}

	public String getShareContent() {
		return mShareContent;
	}

	public void setTitle(String title) {
		mTitle = title;
	}

	public String getTitle() {
		return mTitle;
	}

	public void setTargetUrl(String url) {
		mTargetUrl = url;
	}

	public String getTargetUrl() {
		return mTargetUrl;
	}

	public void setShareImage(UMImage image) {
		mShareImage = image;
	}

	public UMImage getShareImage() {
		return mShareImage;
	}
}
