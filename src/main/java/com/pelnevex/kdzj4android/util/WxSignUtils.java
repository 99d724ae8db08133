/*
 * Helpers for a payment API that exchanges XML. They build the request signature, turn parameters
 * into XML, parse the XML response into a map, and create nonce and timestamp values. The
 * signature is computed over the parameter list before that list is passed to toXml, and the
 * signing key comes from NdkKit.
 */
package com.pelnevex.kdzj4android.util;

import android.util.Xml;

import com.pelnevex.kdzj4android.jni.NdkKit;

import org.apache.http.NameValuePair;
import org.xmlpull.v1.XmlPullParser;

import java.io.StringReader;
import java.security.MessageDigest;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

/**
 * 微信支付：签名、随机串、时间戳、参数与 XML 的互转
 */
public class WxSignUtils {

    /**
     * 签名：按传入顺序拼成 k1=v1&k2=v2&...&key=商户密钥，MD5 后转大写（空值不参与）
     */
    public static String getSign(List<NameValuePair> params) {
        StringBuilder sb = new StringBuilder();
        for (NameValuePair param : params) {
            // Null or empty values are left out of the signed string, but toXml still writes them.
            if (param.getValue() == null || param.getValue().length() == 0) {
                continue;
            }
            // The list is not sorted here, so the signed string follows the caller's order. For
            // example, [appid=a, body=""] gives "appid=a&key=" followed by the key.
            sb.append(param.getName()).append('=').append(param.getValue()).append('&');
        }
        sb.append("key=").append(NdkKit.getWX_API_KEY());
        // md5 returns lowercase hex, and upper-casing gives the 32-character uppercase form.
        String sign = md5(sb.toString()).toUpperCase();
        return sign;
    }

    /** 参数转为 <xml><k>v</k>...</xml> */
    public static String toXml(List<NameValuePair> params) {
        StringBuilder sb = new StringBuilder();
        sb.append("<xml>");
        for (NameValuePair param : params) {
            // Each parameter becomes one element named after its key, in list order.
            sb.append('<').append(param.getName()).append('>');
            sb.append(param.getValue());
            sb.append("</").append(param.getName()).append('>');
        }
        sb.append("</xml>");
        return sb.toString();
    }

    /** 解析微信返回的 XML 为键值对，解析失败时返回 null */
    public static Map<String, String> decodeXml(String content) {
        try {
            Map<String, String> xml = new HashMap<String, String>();
            XmlPullParser parser = Xml.newPullParser();
            parser.setInput(new StringReader(content));
            int event = parser.getEventType();
            while (event != XmlPullParser.END_DOCUMENT) {
                // The root xml tag is skipped, and the text of every other start tag becomes a map
                // entry. A repeated name keeps its last value. An element that contains child
                // elements makes nextText throw, so the whole parse returns null.
                if (event == XmlPullParser.START_TAG && !"xml".equals(parser.getName())) {
                    String name = parser.getName();
                    xml.put(name, parser.nextText());
                }
                event = parser.next();
            }
            return xml;
        } catch (Exception e) {
            LogUtil.d("WxSignUtils", "解析XML失败:" + e);
        }
        return null;
    }

    /** 32 位随机串 */
    public static String genNonceStr() {
        Random random = new Random();
        // Hashes a random number below 10000 together with nanoTime, giving a 32-character
        // lowercase hex string.
        return md5(String.valueOf(random.nextInt(10000)) + System.nanoTime());
    }

    /** 当前时间，秒 */
    public static long getTimeStamp() {
        // Integer division drops the milliseconds: 1234567 ms gives 1234 s.
        return System.currentTimeMillis() / 1000;
    }

    /** MD5，小写十六进制 */
    private static String md5(String text) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes("UTF-8"));
            StringBuilder sb = new StringBuilder();
            // Masking with 0xff maps negative bytes into the range 0 to 255, so %02x always gives
            // two digits; for example, -1 becomes "ff".
            for (byte b : digest) {
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString();
        } catch (Exception e) {
            // The Java platform requires both MD5 and UTF-8, so this branch is not expected; any
            // exception is rethrown unchecked.
            throw new RuntimeException(e);
        }
    }
}
