/*
 * Wraps xUtils HttpUtils in one send method that picks GET or POST and, only when params is
 * non-null, builds body fields: app and channel, the caller's strings and files, the token, and
 * memberid when someone is logged in. Each call makes its own HttpUtils with a 15-second timeout.
 * Its lifecycle callbacks are forwarded to the caller's KRequestCallBack. A success body is parsed
 * with Gson into the callback's declared result type, and a failure is reduced to a short message.
 * sendGet and sendPost only fill in the method and optional params.
 */
package com.pelnevex.kdzj4android.http;

import com.google.gson.Gson;
import com.pelnevex.kdzj4android.App;
import com.pelnevex.kdzj4android.KdzjConfig;
import com.pelnevex.kdzj4android.http.model.MainResult;
import com.pelnevex.kdzj4android.util.LogUtil;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.HttpHandler;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import java.io.File;
import java.util.HashMap;

/**
 * Sends requests through HttpUtils and parses JSON replies into the callback's result type.
 */
public class KHttpUtils {

    private static final int TIMEOUT = 15 * 1000;

    public static <T extends MainResult> HttpHandler send(KHttpMethod httpMethod, final String url, final KRequestParams params, final KRequestCallBack<T> requestCallBack) {
        LogUtil.d("网络请求:" + url);
        // Any value other than POST, including null, gives GET.
        HttpRequest.HttpMethod method = HttpRequest.HttpMethod.GET;
        if (httpMethod == KHttpMethod.POST) {
            method = HttpRequest.HttpMethod.POST;
        }
        // With null params requestParams stays null, so none of the fixed app, channel, token or
        // memberid fields are sent.
        RequestParams requestParams = null;
        if (null != params) {
            requestParams = new RequestParams();
            requestParams.addBodyParameter("app", "android");
            requestParams.addBodyParameter("channel", KdzjConfig.getInstance().getChannelName());
            HashMap<String, String> strsMap = params.getStringParams();
            if (null != strsMap) {
                for (String key : strsMap.keySet()) {
                    requestParams.addBodyParameter(key, strsMap.get(key));
                }
            }
            HashMap<String, File> filesMap = params.getFileParams();
            if (null != filesMap) {
                for (String key : filesMap.keySet()) {
                    requestParams.addBodyParameter(key, filesMap.get(key));
                }
            }
            requestParams.addBodyParameter("token", App.getInstance().token);
            if (null != App.getInstance().loginMember) {
                requestParams.addBodyParameter("memberid", App.getInstance().loginMember.getID());
            }
            LogUtil.d("网络请求参数:" + requestParams.toString());
        }
        // A fresh instance per request means the cookie store handed to onResponseCookieStore
        // belongs to this request only.
        final HttpUtils httpUtils = new HttpUtils(TIMEOUT);
        httpUtils.configHttpCacheSize(0);
        httpUtils.configCurrentHttpCacheExpiry(5 * 1000l);
        return httpUtils.send(method, url, requestParams, new RequestCallBack<Object>() {
            @Override
            public void onStart() {
                super.onStart();
                if (null != requestCallBack) {
                    requestCallBack.onStart();
                }
            }

            @Override
            public void onCancelled() {
                super.onCancelled();
                if (null != requestCallBack) {
                    requestCallBack.onCancelled();
                }
            }

            @Override
            public void onLoading(long total, long current, boolean isUploading) {
                super.onLoading(total, current, isUploading);
                if (null != requestCallBack) {
                    requestCallBack.onLoading(total, current, isUploading);
                }
            }

            @Override
            public void onSuccess(ResponseInfo<Object> objectResponseInfo) {
                LogUtil.d("KHttpUtils", "请求成功:" + objectResponseInfo.result.toString());
                if (null != requestCallBack) {
                    try {
                        // getEntityClass supplies the target type from the callback subclass's
                        // type argument; a null parse result (e.g. an empty body) and a thrown
                        // parse error both report "解析数据失败".
                        T result = new Gson().fromJson(objectResponseInfo.result.toString(), requestCallBack.getEntityClass());
                        if (null != result) {
                            requestCallBack.onSuccess(result);
                            // Cookies are delivered only after onSuccess, and only for a body that
                            // parsed.
                            requestCallBack.onResponseCookieStore(httpUtils.getCookieStore());
                        } else {
                            requestCallBack.onFailure("解析数据失败");
                        }
                    } catch (Exception e) {
                        requestCallBack.onFailure("解析数据失败");
                    }
                }
            }

            @Override
            public void onFailure(HttpException e, String msg) {
                LogUtil.d("KHttpUtils", "请求失败:" + e.getCause() + ",code:" + e.getExceptionCode() + ",errormsg:" + msg);
                String error;
                // The code is tested as text, so 500 or 503 gives "服务器错误"; code 0 (no HTTP status)
                // is reported as a timeout; anything else, e.g. 404, uses the exception message,
                // which prints as "null" when absent.
                if (String.valueOf(e.getExceptionCode()).startsWith("5")) {
                    error = "服务器错误";
                } else if (e.getExceptionCode() == 0) {
                    error = "网络异常，请求超时";
                } else {
                    error = "" + e.getMessage();
                }
                if (null != requestCallBack) {
                    requestCallBack.onFailure(error);
                }
            }
        });
    }

    public static <T extends MainResult> HttpHandler sendGet(final String url, KRequestCallBack<T> requestCallBack) {
        return send(KHttpMethod.GET, url, null, requestCallBack);
    }


    public static <T extends MainResult> HttpHandler sendGet(final String url, final KRequestParams params, final KRequestCallBack<T> requestCallBack) {
        return send(KHttpMethod.GET, url, params, requestCallBack);
    }

    public static <T extends MainResult> HttpHandler sendPost(final String url, final KRequestCallBack<T> requestCallBack) {
        return send(KHttpMethod.POST, url, null, requestCallBack);
    }


    public static <T extends MainResult> HttpHandler sendPost(final String url, final KRequestParams params, final KRequestCallBack<T> requestCallBack) {
        return send(KHttpMethod.POST, url, params, requestCallBack);
    }

    public enum KHttpMethod {
        GET, POST
    }
}
