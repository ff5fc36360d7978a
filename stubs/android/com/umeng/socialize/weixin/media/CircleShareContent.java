/* Stand-in for the Umeng social SDK's CircleShareContent: the share content for WeChat Moments. */
package com.umeng.socialize.weixin.media;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.BaseShareContent;

/**
 * Share content for {@link SHARE_MEDIA#WEIXIN_CIRCLE}.
 */
public class CircleShareContent extends BaseShareContent {
	public CircleShareContent() {
		super(SHARE_MEDIA.WEIXIN_CIRCLE);
	}
}
