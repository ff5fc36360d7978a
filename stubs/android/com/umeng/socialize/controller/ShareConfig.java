/*
 * Stand-in for the Umeng social SDK's share configuration (what UMSocialService.getConfig()
 * returns): the platforms the share panel lists and the registered platform handlers.
 */
package com.umeng.socialize.controller;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.sso.UMSsoHandler;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Platforms of one service; handlers are shared by all services, one per platform.
 */
public class ShareConfig {
	private static final Map<SHARE_MEDIA, UMSsoHandler> sHandlers = new LinkedHashMap<SHARE_MEDIA, UMSsoHandler>();

	private List<SHARE_MEDIA> mPlatforms = Arrays.asList(SHARE_MEDIA.values());

	ShareConfig() {
	}

	/** Registers a handler as the one for its platform (what addToSocialSDK does). */
	public static synchronized void addHandler(UMSsoHandler handler) {
		sHandlers.put(handler.getPlatform(), handler);
	}

	/** The handler registered for a platform, or null. */
	public static synchronized UMSsoHandler getHandler(SHARE_MEDIA platform) {
		return sHandlers.get(platform);
	}

	public void setSsoHandler(UMSsoHandler handler) {
		addHandler(handler);
	}

	/** The registered handler whose request code this is, or null. */
	public UMSsoHandler getSsoHandler(int requestCode) {
		synchronized (ShareConfig.class) {
			for (UMSsoHandler handler : sHandlers.values()) {
				if (handler.getRequestCode() == requestCode) {
					return handler;
				}
			}
		}
		return null;
	}

	/** The platforms the share panel lists, in this order (all platforms until set). */
	public void setPlatforms(SHARE_MEDIA... platforms) {
		mPlatforms = Collections.unmodifiableList(new ArrayList<SHARE_MEDIA>(Arrays.asList(platforms)));
	}

	public List<SHARE_MEDIA> getPlatforms() {
		return mPlatforms;
	}
}
