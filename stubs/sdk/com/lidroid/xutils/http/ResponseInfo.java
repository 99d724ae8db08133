/*
 * Stand-in for xUtils 2 (com.lidroid.xutils.http.ResponseInfo), written for this app; it contains
 * only the members the app calls.
 */
package com.lidroid.xutils.http;

/** 请求结果：result 为应答内容（字符串）或下载的文件 */
public class ResponseInfo<T> {

    public final T result;

    public ResponseInfo(T result) {
        this.result = result;
    }
}
