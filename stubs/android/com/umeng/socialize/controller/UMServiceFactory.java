/* Stand-in for the Umeng social SDK's UMServiceFactory: hands out the share service. */
package com.umeng.socialize.controller;

import java.util.HashMap;
import java.util.Map;

/**
 * One {@link UMSocialService} per descriptor, created on first request.
 */
public class UMServiceFactory {
	private static final Map<String, UMSocialService> sServices = new HashMap<String, UMSocialService>();

	private UMServiceFactory() {
	}

	public static synchronized UMSocialService getUMSocialService(String descriptor) {
		UMSocialService service = sServices.get(descriptor);
		if (service == null) {
			service = new UMSocialService(descriptor);
			sServices.put(descriptor, service);
		}
		return service;
	}
}
