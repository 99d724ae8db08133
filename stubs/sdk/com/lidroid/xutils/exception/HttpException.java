/*
 * Stand-in for xUtils 2 (com.lidroid.xutils.exception.HttpException), written for this app;
 * it contains only the members the app calls.
 */
package com.lidroid.xutils.exception;

/** 网络请求失败：exceptionCode 为 HTTP 状态码，没有应答（超时、连接失败）时为 0 */
public class HttpException extends Exception {

    private final int exceptionCode;

    public HttpException(int exceptionCode, String message) {
        super(message);
        this.exceptionCode = exceptionCode;
    }

    public HttpException(Throwable cause) {
        super(cause);
        this.exceptionCode = 0;
    }

    /** HTTP 状态码，没有应答时为 0 */
    public int getExceptionCode() {
        return exceptionCode;
    }
}
