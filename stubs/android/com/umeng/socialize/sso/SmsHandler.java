/* Stand-in for the Umeng social SDK's SmsHandler: the SMS handler. */
package com.umeng.socialize.sso;

import com.umeng.socialize.bean.SHARE_MEDIA;

/**
 * Handler for {@link SHARE_MEDIA#SMS}.
 */
public class SmsHandler extends UMSsoHandler {
	public SmsHandler() {
		super(SHARE_MEDIA.SMS);
	}
}
