/*
 * Stand-in for xUtils 2 (com.lidroid.xutils.http.HttpHandler), written for this app; it contains
 * only the members the app calls (the app only keeps the returned handle).
 */
package com.lidroid.xutils.http;

/** 一次网络请求的句柄 */
public class HttpHandler<T> {
}
