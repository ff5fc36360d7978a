/* Stand-in for the Umeng social SDK's SmsShareContent: the share content for SMS. */
package com.umeng.socialize.media;

import com.umeng.socialize.bean.SHARE_MEDIA;

/**
 * Share content for {@link SHARE_MEDIA#SMS}.
 */
public class SmsShareContent extends BaseShareContent {
	public SmsShareContent() {
		super(SHARE_MEDIA.SMS);
	}
}
