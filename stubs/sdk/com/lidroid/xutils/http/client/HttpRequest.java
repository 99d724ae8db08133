/*
 * Stand-in for xUtils 2 (com.lidroid.xutils.http.client.HttpRequest), written for this app; it
 * contains only the members the app calls. An Apache httpclient request whose method is GET or POST.
 */
package com.lidroid.xutils.http.client;

import org.apache.http.client.methods.HttpEntityEnclosingRequestBase;

import java.net.URI;

/** GET/POST 请求，可带请求体（setEntity） */
public class HttpRequest extends HttpEntityEnclosingRequestBase {

    private final HttpMethod method;

    public HttpRequest(HttpMethod method, String uri) {
        this.method = method;
        setURI(URI.create(uri));
    }

    @Override
    public String getMethod() {
        return method.toString();
    }

    /** 请求方式 */
    public enum HttpMethod {
        GET, POST
    }
}
