/* Stand-in for the Umeng social SDK's QZoneShareContent: the share content for QQ Zone. */
package com.umeng.socialize.media;

import com.umeng.socialize.bean.SHARE_MEDIA;

/**
 * Share content for {@link SHARE_MEDIA#QZONE}.
 */
public class QZoneShareContent extends BaseShareContent {
	public QZoneShareContent() {
		super(SHARE_MEDIA.QZONE);
	}
}
