/*
 * Stand-in for xUtils 2 (com.lidroid.xutils.http.callback.RequestCallBack), written for this app;
 * it contains only the members the app calls. Every callback runs on the main thread.
 */
package com.lidroid.xutils.http.callback;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;

/** 网络请求回调（主线程） */
public abstract class RequestCallBack<T> {

    /** 请求开始前 */
    public void onStart() {
    }

    /** 请求被取消 */
    public void onCancelled() {
    }

    /** 上传/下载进度 */
    public void onLoading(long total, long current, boolean isUploading) {
    }

    /** 2xx 应答 */
    public abstract void onSuccess(ResponseInfo<T> responseInfo);

    /** 非 2xx 应答（error.getExceptionCode() 为状态码）或没有应答（状态码 0） */
    public abstract void onFailure(HttpException error, String msg);
}
