/*
 * Base callback for KHttpUtils.send: subclasses must implement onSuccess and onFailure, and the
 * other hooks default to doing nothing. getEntityClass returns the class argument only when the
 * direct superclass is parameterized, e.g. new KRequestCallBack<X>(){}; otherwise it returns null,
 * or whatever an earlier call stored.
 */
package com.pelnevex.kdzj4android.http;

import com.pelnevex.kdzj4android.http.model.MainResult;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;

import org.apache.http.client.CookieStore;

public abstract class KRequestCallBack<T extends MainResult> {

    private Class<T> entityClass = null;

    @SuppressWarnings("unchecked")
    public Class<T> getEntityClass() {
        Type genType = getClass().getGenericSuperclass();
        if (genType instanceof ParameterizedType) {
            Type[] params = ((ParameterizedType) genType).getActualTypeArguments();
            entityClass = (Class<T>) params[0];
        }
        return entityClass;
    }

    public void onStart() {

    }

    public void onCancelled() {

    }

    public void onLoading(long total, long current, boolean isUploading) {
    }

    public abstract void onSuccess(T result);

    public abstract void onFailure(String error);


    public void onResponseCookieStore(CookieStore cookieStore) {

    }
}
