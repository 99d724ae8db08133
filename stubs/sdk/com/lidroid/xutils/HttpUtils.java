/*
 * Stand-in for xUtils 2 HttpUtils, written for this app; it
 * contains only the members the app calls. Each request runs with Apache httpclient on a background
 * thread, with this instance's cookie store and timeout; callbacks run on the main thread.
 * No HTTP cache: the cache settings are accepted and ignored.
 */
package com.lidroid.xutils;

import android.os.Handler;
import android.os.Looper;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.HttpHandler;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import org.apache.http.HttpEntity;
import org.apache.http.client.CookieStore;
import org.apache.http.client.config.RequestConfig;
import org.apache.http.client.methods.CloseableHttpResponse;
import org.apache.http.client.utils.URLEncodedUtils;
import org.apache.http.impl.client.BasicCookieStore;
import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.impl.client.HttpClients;
import org.apache.http.util.EntityUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

/** 网络请求：GET/POST 和下载文件 */
public class HttpUtils {

    private static final ExecutorService EXECUTOR = Executors.newCachedThreadPool(new ThreadFactory() {
        @Override
        public Thread newThread(Runnable runnable) {
            Thread thread = new Thread(runnable, "HttpUtils");
            thread.setDaemon(true);
            return thread;
        }
    });

    private final int timeout;
    private final CookieStore cookieStore = new BasicCookieStore();

    /** timeout：连接和读取超时，单位毫秒 */
    public HttpUtils(int timeout) {
        this.timeout = timeout;
    }

    /** 缓存大小（不缓存，忽略） */
    public HttpUtils configHttpCacheSize(int httpCacheSize) {
        return this;
    }

    /** 缓存有效期（不缓存，忽略） */
    public HttpUtils configCurrentHttpCacheExpiry(long currRequestExpiry) {
        return this;
    }

    /** 本实例请求收到的 cookie */
    public CookieStore getCookieStore() {
        return cookieStore;
    }

    /** 发送请求：GET 把参数拼到网址后，POST 把参数放进请求体 */
    public <T> HttpHandler<T> send(HttpRequest.HttpMethod method, String url, RequestParams params,
                                   RequestCallBack<T> callBack) {
        HttpRequest request;
        try {
            if (method == HttpRequest.HttpMethod.GET && params != null && !params.getBodyParams().isEmpty()) {
                url = url + (url.contains("?") ? "&" : "?") + URLEncodedUtils.format(params.getBodyParams(), "UTF-8");
            }
            request = new HttpRequest(method, url);
        } catch (IllegalArgumentException e) {
            return start(null, null, e, callBack);
        }
        if (method == HttpRequest.HttpMethod.POST && params != null) {
            request.setEntity(params.getEntity());
        }
        return start(request, null, null, callBack);
    }

    /** 发送已建好的请求（请求体已设置）；params 不为空时作为请求体 */
    public <T> HttpHandler<T> send(HttpRequest request, RequestParams params, RequestCallBack<T> callBack) {
        if (params != null) {
            request.setEntity(params.getEntity());
        }
        return start(request, null, null, callBack);
    }

    /** 下载文件到 target，成功时 result 为该文件；失败时删除未写完的文件 */
    public HttpHandler<File> download(String url, String target, RequestCallBack<File> callBack) {
        try {
            return start(new HttpRequest(HttpRequest.HttpMethod.GET, url), new File(target), null, callBack);
        } catch (IllegalArgumentException e) {
            return start(null, null, e, callBack);
        }
    }

    /** 主线程回调 onStart，后台线程执行请求，结果回到主线程 */
    private <T> HttpHandler<T> start(final HttpRequest request, final File target, final Exception badUrl,
                                     final RequestCallBack<T> callBack) {
        final Handler mainHandler = new Handler(Looper.getMainLooper());
        if (Looper.myLooper() == Looper.getMainLooper()) {
            callBack.onStart();
        } else {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    callBack.onStart();
                }
            });
        }
        if (badUrl != null) {
            fail(mainHandler, callBack, new HttpException(badUrl), badUrl.getMessage());
            return new HttpHandler<T>();
        }
        EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {
                execute(mainHandler, request, target, callBack);
            }
        });
        // The handler returned here holds no reference to the request or its worker thread, so
        // nothing done with it reaches the running request. In xUtils 2 the handler is the task
        // that runs the request and can cancel it.
        return new HttpHandler<T>();
    }

    @SuppressWarnings("unchecked")
    private <T> void execute(Handler mainHandler, HttpRequest request, File target, final RequestCallBack<T> callBack) {
        RequestConfig config = RequestConfig.custom()
                .setConnectTimeout(timeout)
                .setConnectionRequestTimeout(timeout)
                .setSocketTimeout(timeout)
                .build();
        CloseableHttpClient client = HttpClients.custom()
                .setDefaultCookieStore(cookieStore)
                .setDefaultRequestConfig(config)
                .build();
        try {
            CloseableHttpResponse response = client.execute(request);
            try {
                int status = response.getStatusLine().getStatusCode();
                if (status < 200 || status >= 300) {
                    String reason = response.getStatusLine().getReasonPhrase();
                    fail(mainHandler, callBack, new HttpException(status, reason), reason);
                    return;
                }
                // No onLoading progress callbacks are made while the body is read or the file is
                // written, while xUtils 2 reports progress through onLoading.
                HttpEntity entity = response.getEntity();
                Object result;
                if (target != null) {
                    File parent = target.getParentFile();
                    if (parent != null) {
                        parent.mkdirs();
                    }
                    OutputStream out = new FileOutputStream(target);
                    try {
                        if (entity != null) {
                            entity.writeTo(out);
                        }
                    } finally {
                        out.close();
                    }
                    result = target;
                } else {
                    result = entity == null ? "" : EntityUtils.toString(entity, "UTF-8");
                }
                final ResponseInfo<T> responseInfo = new ResponseInfo<T>((T) result);
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        callBack.onSuccess(responseInfo);
                    }
                });
            } finally {
                response.close();
            }
        } catch (IOException e) {
            if (target != null) {
                target.delete();
            }
            fail(mainHandler, callBack, new HttpException(e), e.getMessage());
        } finally {
            try {
                client.close();
            } catch (IOException ignored) {
            }
        }
    }

    private static <T> void fail(Handler mainHandler, final RequestCallBack<T> callBack, final HttpException error,
                                 final String msg) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                callBack.onFailure(error, msg);
            }
        });
    }
}
