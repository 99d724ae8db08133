/*
 * Stand-in for xUtils 2 (com.lidroid.xutils.BitmapUtils), written for this app; it contains only
 * the members the app calls. Loads the image of a URL on a background thread (HttpURLConnection +
 * BitmapFactory) and shows it in the ImageView on the main thread. No disk cache.
 */
package com.lidroid.xutils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.widget.ImageView;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.WeakHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

/** 网络图片加载 */
public class BitmapUtils {

    private static final int TIMEOUT = 15 * 1000;

    private static final ExecutorService EXECUTOR = Executors.newFixedThreadPool(3, new ThreadFactory() {
        @Override
        public Thread newThread(Runnable runnable) {
            Thread thread = new Thread(runnable, "BitmapUtils");
            thread.setDaemon(true);
            return thread;
        }
    });

    /** 每个 ImageView 最后一次要显示的网址（列表复用时旧的结果不再显示） */
    private final WeakHashMap<ImageView, String> displayUrls = new WeakHashMap<ImageView, String>();
    private int loadingImage;
    private int loadFailedImage;

    /**
     * Both arguments are ignored here, whereas xUtils 2 uses the path as its disk cache directory.
     */
    public BitmapUtils(Context context, String diskCachePath) {
    }

    /** 磁盘缓存（不缓存，忽略） */
    public BitmapUtils configDiskCacheEnabled(boolean enabled) {
        return this;
    }

    /** 加载中显示的图片 */
    public BitmapUtils configDefaultLoadingImage(int resId) {
        loadingImage = resId;
        return this;
    }

    /** 加载失败显示的图片 */
    public BitmapUtils configDefaultLoadFailedImage(int resId) {
        loadFailedImage = resId;
        return this;
    }

    /** 后台加载网址的图片，完成后在主线程显示 */
    public void display(final ImageView imageView, final String url) {
        // Nothing is cached in memory either, so each call downloads the image again, while xUtils
        // 2 serves repeated URLs from its memory and disk caches.
        displayUrls.put(imageView, url);
        if (loadingImage != 0) {
            imageView.setImageResource(loadingImage);
        }
        final Handler mainHandler = new Handler(Looper.getMainLooper());
        EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {
                final Bitmap bitmap = load(url);
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (!url.equals(displayUrls.get(imageView))) {
                            return;
                        }
                        displayUrls.remove(imageView);
                        if (bitmap != null) {
                            imageView.setImageBitmap(bitmap);
                        } else if (loadFailedImage != 0) {
                            imageView.setImageResource(loadFailedImage);
                        }
                    }
                });
            }
        });
    }

    private static Bitmap load(String url) {
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setConnectTimeout(TIMEOUT);
            connection.setReadTimeout(TIMEOUT);
            if (connection.getResponseCode() / 100 != 2) {
                return null;
            }
            InputStream in = connection.getInputStream();
            try {
                return BitmapFactory.decodeStream(in);
            } finally {
                in.close();
            }
        } catch (Exception e) {
            return null;
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }
}
