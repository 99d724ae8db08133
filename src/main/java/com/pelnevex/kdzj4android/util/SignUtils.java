/*
 * Produces an RSA signature over an order string. It decodes a Base64 PKCS#8 private key, signs
 * the UTF-8 bytes with SHA1withRSA and returns the signature as single-line Base64.
 */
package com.pelnevex.kdzj4android.util;

import android.util.Base64;

import java.security.KeyFactory;
import java.security.PrivateKey;
import java.security.Signature;
import java.security.spec.PKCS8EncodedKeySpec;

/**
 * 支付宝订单签名（RSA，SHA1WithRSA）
 */
public class SignUtils {

    private static final String ALGORITHM = "RSA";

    private static final String SIGN_ALGORITHMS = "SHA1WithRSA";

    /**
     * 用 Base64 编码的 PKCS#8 私钥对 content 签名，返回 Base64 的签名；签名失败（如没有私钥）时返回空串
     */
    public static String sign(String content, String privateKey) {
        try {
            // Bad Base64 or a malformed key throws here and ends in the catch, which returns an
            // empty string.
            PKCS8EncodedKeySpec keySpec = new PKCS8EncodedKeySpec(Base64.decode(privateKey, Base64.DEFAULT));
            PrivateKey priKey = KeyFactory.getInstance(ALGORITHM).generatePrivate(keySpec);

            Signature signature = Signature.getInstance(SIGN_ALGORITHMS);
            signature.initSign(priKey);
            signature.update(content.getBytes("UTF-8"));

            // NO_WRAP keeps the signature on one line, so it can be appended to the order string
            // without stray newlines.
            return Base64.encodeToString(signature.sign(), Base64.NO_WRAP);
        } catch (Exception e) {
            LogUtil.d("SignUtils", "签名失败:" + e);
        }
        // Every failure ends here, returning an empty string rather than null, so callers test for
        // emptiness.
        return "";
    }
}
