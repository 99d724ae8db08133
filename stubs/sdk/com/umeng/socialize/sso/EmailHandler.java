/*
 * Stand-in for the UMeng social SDK (not rebuilt), with only the members this app calls.
 */
package com.umeng.socialize.sso;

/** 邮件分享 */
public class EmailHandler extends UMSsoHandler {

    public EmailHandler() {
        super(5656);
    }
}
