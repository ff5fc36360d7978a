/* Stand-in for the Umeng social SDK's WeiXinShareContent: the share content for WeChat friends. */
package com.umeng.socialize.weixin.media;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.BaseShareContent;

/**
 * Share content for {@link SHARE_MEDIA#WEIXIN}.
 */
public class WeiXinShareContent extends BaseShareContent {
	public WeiXinShareContent() {
		super(SHARE_MEDIA.WEIXIN);
	}
}
