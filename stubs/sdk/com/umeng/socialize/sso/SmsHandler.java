/*
 * Stand-in for the UMeng social SDK (not rebuilt), with only the members this app calls.
 */
package com.umeng.socialize.sso;

/** 短信分享 */
public class SmsHandler extends UMSsoHandler {

    public SmsHandler() {
        super(5655);
    }
}
