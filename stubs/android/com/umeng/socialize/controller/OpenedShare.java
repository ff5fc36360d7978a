/*
 * Part of the Umeng social SDK stand-in: a record of one opened share panel, so that a run can
 * see what the app offered to share.
 */
package com.umeng.socialize.controller;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The share text and, per listed platform, the text, title, link and image that platform would
 * get, resolved when the panel opened (platform content first, then the service text and the
 * platform handler's link/title).
 */
public class OpenedShare {
	/** What one platform would share. */
	public static class Entry {
		public final SHARE_MEDIA platform;
		public final String text;
		public final String title;
		public final String targetUrl;
		public final UMImage image;

		Entry(SHARE_MEDIA platform, String text, String title, String targetUrl, UMImage image) {
			this.platform = platform;
			this.text = text;
			this.title = title;
			this.targetUrl = targetUrl;
			this.image = image;
		}
	}

	private final String mShareText;
	private final List<Entry> mEntries;
	private volatile SHARE_MEDIA mChosen;

	OpenedShare(String shareText, List<Entry> entries) {
		mShareText = shareText;
		mEntries = Collections.unmodifiableList(new ArrayList<Entry>(entries));
	}

	/** The service's share text (UMSocialService.setShareContent). */
	public String getShareText() {
		return mShareText;
	}

	/** The listed platforms, in panel order. */
	public List<Entry> getEntries() {
		return mEntries;
	}

	/** The entry of a platform, or null when the panel did not list it. */
	public Entry getEntry(SHARE_MEDIA platform) {
		for (Entry entry : mEntries) {
			if (entry.platform == platform) {
				return entry;
			}
		}
		return null;
	}

	/** Text of the first listed platform, or the share text when none is listed. */
	public String getText() {
		return mEntries.isEmpty() ? mShareText : mEntries.get(0).text;
	}

	/** Link of the first listed platform, or null. */
	public String getTargetUrl() {
		return mEntries.isEmpty() ? null : mEntries.get(0).targetUrl;
	}

	/** Image of the first listed platform, or null. */
	public UMImage getImage() {
		return mEntries.isEmpty() ? null : mEntries.get(0).image;
	}

	/** The platform the user tapped in the panel, or null. */
	public SHARE_MEDIA getChosenPlatform() {
		return mChosen;
	}

	void setChosenPlatform(SHARE_MEDIA platform) {
		mChosen = platform;
	}
}
