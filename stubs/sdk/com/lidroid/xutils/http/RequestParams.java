/*
 * Stand-in for xUtils 2 (com.lidroid.xutils.http.RequestParams), written for this app; it contains
 * only the members the app calls. String fields go into the query (GET) or a url-encoded form
 * (POST); once a File is among them, POST sends multipart. Fields whose value is null are left out.
 */
package com.lidroid.xutils.http;

import org.apache.http.HttpEntity;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.entity.ContentType;
import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.MultipartEntityBuilder;
import org.apache.http.message.BasicNameValuePair;

import java.io.File;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/** 请求参数：字符串字段和文件 */
public class RequestParams {

    private static final Charset UTF_8 = Charset.forName("UTF-8");

    private final List<NameValuePair> bodyParams = new ArrayList<NameValuePair>();
    private final LinkedHashMap<String, File> fileParams = new LinkedHashMap<String, File>();

    /** 添加字符串字段（null 不发送） */
    public void addBodyParameter(String name, String value) {
        if (value != null) {
            bodyParams.add(new BasicNameValuePair(name, value));
        }
    }

    /** 添加文件，POST 时改为 multipart */
    public void addBodyParameter(String name, File file) {
        if (file != null) {
            fileParams.put(name, file);
        }
    }

    /** 字符串字段（GET 时拼到网址后面） */
    public List<NameValuePair> getBodyParams() {
        return bodyParams;
    }

    /** POST 请求体：有文件时 multipart，否则 url-encoded 表单 */
    public HttpEntity getEntity() {
        if (fileParams.isEmpty()) {
            return new UrlEncodedFormEntity(bodyParams, UTF_8);
        }
        MultipartEntityBuilder builder = MultipartEntityBuilder.create()
                .setMode(HttpMultipartMode.BROWSER_COMPATIBLE).setCharset(UTF_8);
        ContentType text = ContentType.create("text/plain", UTF_8);
        for (NameValuePair pair : bodyParams) {
            builder.addTextBody(pair.getName(), pair.getValue(), text);
        }
        for (Map.Entry<String, File> entry : fileParams.entrySet()) {
            builder.addBinaryBody(entry.getKey(), entry.getValue(), ContentType.DEFAULT_BINARY,
                    entry.getValue().getName());
        }
        return builder.build();
    }

    @Override
    public String toString() {
        StringBuilder text = new StringBuilder();
        for (NameValuePair pair : bodyParams) {
            text.append(text.length() == 0 ? "" : "&").append(pair.getName()).append('=').append(pair.getValue());
        }
        for (Map.Entry<String, File> entry : fileParams.entrySet()) {
            text.append(text.length() == 0 ? "" : "&").append(entry.getKey()).append("=@").append(entry.getValue().getName());
        }
        return text.toString();
    }
}
