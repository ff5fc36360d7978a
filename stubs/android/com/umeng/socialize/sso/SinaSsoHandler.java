/* Stand-in for the Umeng social SDK's SinaSsoHandler: the Sina Weibo handler. */
package com.umeng.socialize.sso;

import com.umeng.socialize.bean.SHARE_MEDIA;

/**
 * Handler for {@link SHARE_MEDIA#SINA}.
 */
public class SinaSsoHandler extends UMSsoHandler {
	public SinaSsoHandler() {
		super(SHARE_MEDIA.SINA);
	}
}
