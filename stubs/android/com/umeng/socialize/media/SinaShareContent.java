/* Stand-in for the Umeng social SDK's SinaShareContent: the share content for Sina Weibo. */
package com.umeng.socialize.media;

import com.umeng.socialize.bean.SHARE_MEDIA;

/**
 * Share content for {@link SHARE_MEDIA#SINA}.
 */
public class SinaShareContent extends BaseShareContent {
	public SinaShareContent() {
		super(SHARE_MEDIA.SINA);
	}
}
