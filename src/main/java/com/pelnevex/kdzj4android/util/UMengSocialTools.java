/*
 * Wraps a UMeng social service to share text, a title, a target URL and optional media, either
 * through a share panel or straight to SMS. Callers use an openShare overload, which stores the
 * values in fields and rejects empty content with a toast. Otherwise it runs addAllToSDK, so the
 * QQ, Qzone and WX handlers and content objects read those fields before the panel opens. The
 * fields are shared state: each add method reads whatever was last stored, including values set
 * through the plain setters. SSO results come back through ssoAuthorizeCallBack, which hands them
 * to the handler registered for the request code.
 */
package com.pelnevex.kdzj4android.util;

import android.app.Activity;
import android.content.Intent;

import com.pelnevex.kdzj4android.KdzjConfig;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.bean.SocializeConfig;
import com.umeng.socialize.bean.SocializeEntity;
import com.umeng.socialize.controller.UMServiceFactory;
import com.umeng.socialize.controller.UMSocialService;
import com.umeng.socialize.controller.listener.SocializeListeners;
import com.umeng.socialize.media.QQShareContent;
import com.umeng.socialize.media.QZoneShareContent;
import com.umeng.socialize.media.UMediaObject;
import com.umeng.socialize.sso.EmailHandler;
import com.umeng.socialize.sso.QZoneSsoHandler;
import com.umeng.socialize.sso.SinaSsoHandler;
import com.umeng.socialize.sso.SmsHandler;
import com.umeng.socialize.sso.TencentWBSsoHandler;
import com.umeng.socialize.sso.UMQQSsoHandler;
import com.umeng.socialize.sso.UMSsoHandler;
import com.umeng.socialize.weixin.controller.UMWXHandler;

public class UMengSocialTools {

	/**
	 * Every method here shares this controller, and its config holds the platform list and the
	 * registered SSO handlers.
	 */
	private final UMSocialService	mController		= UMServiceFactory.getUMSocialService("com.pelnevex.kdzj4android");

	private Activity				activity;

	private final String			qqAppID			= "YOUR_QQ_APP_ID";
	private final String			qqAppSecret		= "YOUR_QQ_APP_SECRET";

	private final String			wxAppID			= "YOUR_WX_APP_ID";
	private final String			wxAppSecret		= "YOUR_WX_APP_SECRET";

	private String					shareContent;
	private UMediaObject			shareMedia;
	private String					targetUrl;
	private String					shareTitle;

	private SocializeConfig			socializeConfig;

	/**
	 * The activity is kept for the handlers and the panel. SINA and TENCENT are taken off the
	 * platform list here, so neither is offered unless something re-adds it; setSinaWBSSO and
	 * setTencentWBSSO only register SSO handlers.
	 */
	public UMengSocialTools(Activity activity) {
		this.activity  = activity;
		/* 获取当前 UMengConfig 配置信息  */
	    socializeConfig = mController.getConfig();

	    /** 选择要移除的平台, 如微信分享需要传入 SHARE_MEDIA.WX  */
	    socializeConfig.removePlatform(SHARE_MEDIA.SINA , SHARE_MEDIA.TENCENT);
	}

	public UMSocialService getSocialService() {
		return this.mController;
	}

	/**
	 * Takes the three values an Activity result delivers. The handler is looked up by requestCode,
	 * and a code with no registered handler is ignored.
	 */
	public void ssoAuthorizeCallBack(int requestCode , int resultCode , Intent data) {
		UMSsoHandler ssoHandler = mController.getConfig().getSsoHandler(requestCode);
		if (ssoHandler != null) {
			ssoHandler.authorizeCallBack(requestCode, resultCode, data);
		}
	}

	/**
	 * 添加短信平台
	 */
	public void addSmsToSDK() {
		SmsHandler smsHandler = new SmsHandler();
		smsHandler.addToSocialSDK();
	}

	/**
	 * 邮件分享
	 */
	public void addEmailToSDK() {
		EmailHandler emailHandler = new EmailHandler();
		emailHandler.addToSocialSDK();
	}

	/**
	 * QQ平台使用qq的SSO实现授权和分享
	 */
	public void addQQToSDK() {
		//添加QQ支持， 并且设置QQ分享内容的target url
		UMQQSsoHandler mUmqqSsoHandler = new UMQQSsoHandler(activity, qqAppID, qqAppSecret);
		// The title and URL go both onto the SSO handler and onto the QQShareContent below. A null
		// or empty value is simply skipped.
		if (!targetUrlIsEmpty()) {
			mUmqqSsoHandler.setTargetUrl(targetUrl);
		}
		if (!shareTitleIsEmpty()) {
			mUmqqSsoHandler.setTitle(shareTitle);
		}
		mUmqqSsoHandler.addToSocialSDK();

		//设置QQ平台的分享内容
		QQShareContent mQQShareContent = new QQShareContent();
		if (!targetUrlIsEmpty()) {
			mQQShareContent.setTargetUrl(targetUrl);
		}
		if (!shareTitleIsEmpty()) {
			mQQShareContent.setTitle(shareTitle);
		}
		if (!shareContentIsEmpty()) {
			mQQShareContent.setShareContent(shareContent);
		}
		if (shareMedia != null) {
			mQQShareContent.setShareMedia(shareMedia);
		}
		// The QQ-specific content is passed to the controller after the generic shareMedia that
		// openShare may have set.
		mController.setShareMedia(mQQShareContent);

	}

	/**
	 * QQ空间
	 */
	public void addQZoneToSDK() {
			// 参数1为当前Activity， 参数2为开发者在QQ互联申请的APP ID， 参数3为开发者在QQ互联申请的APP kEY.
			QZoneSsoHandler mQZoneSsoHandler = new QZoneSsoHandler(activity, qqAppID, qqAppSecret);
			if (!targetUrlIsEmpty()) {
				mQZoneSsoHandler.setTargetUrl(targetUrl);
			}
			mQZoneSsoHandler.addToSocialSDK();

			// Unlike the QQ handler, the Qzone handler gets only the target URL; the title is set
			// on the content object alone.
			QZoneShareContent mQZoneShareContent = new QZoneShareContent();
			if (!targetUrlIsEmpty()) {
				mQZoneShareContent.setTargetUrl(targetUrl);
			}
			if (!shareTitleIsEmpty()) {
				mQZoneShareContent.setTitle(shareTitle);
			}
			if (!shareContentIsEmpty()) {
				mQZoneShareContent.setShareContent(shareContent);
			}
			if (shareMedia != null) {
				mQZoneShareContent.setShareMedia(shareMedia);
			}
			mController.setShareMedia(mQZoneShareContent);
	}

	/**
	 * 添加微信平台分享
	 */
	public void addWeiXinToSDK() {
		// 参数1为当前Activity， 参数2为开发者在微信开放平台注册的appId, 参数是格外申请的appSecret
		UMWXHandler wxHandler = new UMWXHandler(activity, wxAppID, wxAppSecret);
		if (!shareTitleIsEmpty()) {
			wxHandler.setTitle(shareContent);
		}
		if (!targetUrlIsEmpty()) {
			// The URL gets a second prefix swap. openShare already turned M_REAL_FORNT into
			// M_SHARE_FORNT, and WX targets swap that for M_SHARE_WX_FORNT. So a link beginning
			// with M_REAL_FORNT reaches QQ and Qzone with the M_SHARE_FORNT prefix and WX with the
			// M_SHARE_WX_FORNT prefix. replace changes every occurrence, not just a leading one.
			wxHandler.setTargetUrl(targetUrl.replace(KdzjConfig.getInstance().M_SHARE_FORNT, KdzjConfig.getInstance().M_SHARE_WX_FORNT));
		}
		wxHandler.addToSocialSDK();
		wxHandler.showCompressToast(false);
	}

	/**
	 * 微信朋友圈
	 */
	public void addWXCircleToSDK() {
		// 参数1为当前Activity， 参数2为开发者在微信开放平台注册的appId, 参数是格外申请的appSecret
		UMWXHandler wxCircleHandler = new UMWXHandler(activity, wxAppID, wxAppSecret);
		if (!shareTitleIsEmpty()) {
			wxCircleHandler.setTitle(shareContent);
		}
		if (!targetUrlIsEmpty()) {
			wxCircleHandler.setTargetUrl(targetUrl.replace(KdzjConfig.getInstance().M_SHARE_FORNT, KdzjConfig.getInstance().M_SHARE_WX_FORNT));
		}
		// Same setup as addWeiXinToSDK; this flag is what makes this handler the circle target
		// rather than a chat target.
		wxCircleHandler.setToCircle(true);
		wxCircleHandler.addToSocialSDK();
		wxCircleHandler.showCompressToast(false);
	}
	
	/**
	 * Only registers an SSO handler on the config; nothing here re-adds SINA to the platform list.
	 */
	public void setSinaWBSSO() {
		mController.getConfig().setSsoHandler(new SinaSsoHandler());
	}
	
	public void setTencentWBSSO() {
		mController.getConfig().setSsoHandler(new TencentWBSsoHandler());
	}

	/**
	 * 添加所有支持的分享平台，除了腾讯微博和新浪微博
	 */
	public void addAllToSDK() {
		// Each add reads the share fields as they stand at this moment. Email and SMS have their
		// own add methods and are not included here.
		addQQToSDK();
		addQZoneToSDK();
		addWeiXinToSDK();
		addWXCircleToSDK();
	}

	/**
	 * 打开分享面板
	 */
	public void openShare() {
		System.out.println("***************打开分享面板***************");
		// onComplete receives a status code: 200 only logs, 510 also shows a failure toast, and
		// any other code does nothing.
		mController.openShare(activity, new SocializeListeners.SnsPostListener() {
			
			@Override
			public void onStart() {
				System.out.println("***************开始分享***************");
			}

			@Override
			public void onComplete(SHARE_MEDIA arg0, int arg1, SocializeEntity arg2) {
				if (arg1 == 200) {
					System.out.println("***************分享成功***************");
				}else if (arg1 == 510) {
					System.out.println("***************分享失败***************" + arg1);
					ToastUtil.showLongMessage("分享失败");
				}
			}
		});
	}

	/**
	 * 只设置分享内容并打开分享面板
	 * 
	 * @param shareContent
	 */
	public void openShare(String shareContent) {
		openShare("",shareContent);
	}
	
	/**
     * 设置分享标题
     * @param shareTitle
     * @param shareContent
     */
	public void openShare(String shareTitle,String shareContent) {
		// The empty title and empty String URL passed by these shorter overloads count as unset in
		// the empty checks, so no title or URL is attached.
		openShare(shareTitle,shareContent, new String());
	}

	public void openShare(String shareTitle,String shareContent, String targetUrl) {
		openShare(shareTitle,shareContent, null, targetUrl);
	}

	public void openShare(String shareTitle,String shareContent, UMediaObject shareMedia) {
		openShare(shareTitle,shareContent, shareMedia, new String());
	}

	/**
	 * targetUrl must be non-null because replace is called on it; the shorter overloads pass an
	 * empty String. Every occurrence of M_REAL_FORNT becomes M_SHARE_FORNT before any handler sees
	 * it. The fields are written before the empty check, so a rejected call still overwrites the
	 * previous values.
	 */
	public void openShare(String shareTitle,String shareContent, UMediaObject shareMedia, String targetUrl) {
		this.shareTitle		= shareTitle;
		this.shareContent	= shareContent;
		this.shareMedia		= shareMedia;
		this.targetUrl		= targetUrl.replace(KdzjConfig.getInstance().M_REAL_FORNT, KdzjConfig.getInstance().M_SHARE_FORNT);
		if (shareContentIsEmpty()) {
			ToastUtil.showLongMessage("未填写分享内容");
		}else{
			mController.setShareContent(shareContent);
			// The generic media is set before addAllToSDK, whose QQ and Qzone steps then pass
			// their own content objects to the controller.
			if (shareMedia != null)
				mController.setShareMedia(shareMedia);
			addAllToSDK();
			this.openShare();
		}
	}
	
	/**
	 * 通过短信的方式分享
	 * @param shareContent
	 */
	public void smsPostShare(String shareContent) {
		// Only the content field changes here; the title, URL and media fields keep their earlier
		// values.
		this.shareContent = shareContent;
		if (shareContentIsEmpty()) {
			ToastUtil.showLongMessage("未填写分享内容");
		}else {
			addSmsToSDK();
			mController.setShareContent(shareContent);
			// Posts straight to SMS without opening the panel. Both listener callbacks are empty,
			// so success or failure is not reported.
			mController.postShare(activity, SHARE_MEDIA.SMS, new SocializeListeners.SnsPostListener() {
				
				@Override
				public void onStart() {
					
				}
				
				@Override
				public void onComplete(SHARE_MEDIA arg0, int arg1, SocializeEntity arg2) {
					
				}
			});
		}
	}

	/**
	 * Null and the empty string count as empty; a blank string such as a single space does not.
	 * The other two checks follow the same rule.
	 */
	private boolean shareContentIsEmpty() {
		return shareContent == null || "".equals(shareContent);
	}

	private boolean targetUrlIsEmpty() {
		return targetUrl == null || "".equals(targetUrl);
	}

	private boolean shareTitleIsEmpty() {
		return shareTitle == null || "".equals(shareTitle);
	}

	public String getShareContent() {
		return shareContent;
	}

	public void setShareContent(String shareContent) {
		this.shareContent = shareContent;
	}

	public UMediaObject getShareMedia() {
		return shareMedia;
	}

	public void setShareMedia(UMediaObject shareMedia) {
		this.shareMedia = shareMedia;
	}

	public String getTargetUrl() {
		return targetUrl;
	}

	/**
	 * Stores the URL as given, without the M_REAL_FORNT to M_SHARE_FORNT swap that openShare
	 * applies, so an add method called afterwards uses it unchanged.
	 */
	public void setTargetUrl(String targetUrl) {
		this.targetUrl = targetUrl;
	}

	public String getShareTitle() {
		return shareTitle;
	}

	public void setShareTitle(String shareTitle) {
		this.shareTitle = shareTitle;
	}
}
