/*
 * Parses the query part of a URL into a map of raw, undecoded strings.
 */
package com.pelnevex.kdzj4android.util;

import java.util.HashMap;

/**
 * 字符串工具
 */
public class StringUtil {

    /**
     * 取出地址中第一个 ? 之后（到 # 为止）的参数；值不解码，没有值时为空串，从不返回 null
     */
    public static HashMap<String, String> getUrlParams(String url) {
        HashMap<String, String> params = new HashMap<String, String>();
        if (url == null) {
            return params;
        }
        // Example: "a?x=1&y&=z#f" gives the query "x=1&y&=z", which yields x to "1" and y to "",
        // while "=z" is dropped. A URL with no '?' returns an empty map.
        int start = url.indexOf('?');
        if (start < 0) {
            return params;
        }
        String query = url.substring(start + 1);
        int hash = query.indexOf('#');
        if (hash >= 0) {
            query = query.substring(0, hash);
        }
        // Empty pieces from "&&" or a trailing "&" are skipped, a pair that starts with '=' has no
        // key and is dropped, and a repeated key keeps its last value.
        for (String pair : query.split("&")) {
            if (pair.length() == 0) {
                continue;
            }
            int eq = pair.indexOf('=');
            if (eq < 0) {
                params.put(pair, "");
            } else if (eq > 0) {
                // Only the first '=' splits the pair, so "t=a=b" gives key t and value "a=b".
                params.put(pair.substring(0, eq), pair.substring(eq + 1));
            }
        }
        return params;
    }
}
