/*
 * Stand-in for the UMeng social SDK (not rebuilt), with only the members this app calls.
 */
package com.umeng.socialize.controller;

import java.util.HashMap;
import java.util.Map;

/** 按描述符取分享服务，同一描述符得到同一个服务 */
public class UMServiceFactory {

    private static final Map<String, UMSocialService> SERVICES = new HashMap<String, UMSocialService>();

    public static synchronized UMSocialService getUMSocialService(String descriptor) {
        UMSocialService service = SERVICES.get(descriptor);
        if (service == null) {
            service = new UMSocialService(descriptor);
            SERVICES.put(descriptor, service);
        }
        return service;
    }
}
