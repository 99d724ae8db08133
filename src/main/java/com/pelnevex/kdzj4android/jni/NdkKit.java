/*
 * Exposes five static native methods that return strings from the native library NdkLib, which is
 * loaded once when the class initializes.
 */
package com.pelnevex.kdzj4android.jni;

public class NdkKit {

    private static final String JniDemo = "NdkLib";
    static {
        // Runs in the static initializer, so the library is bound before any native method can be
        // called; if loading fails, class initialization fails and later uses of the class fail
        // too.
        System.loadLibrary(JniDemo);
    }

    public static native String getWX_API_KEY();

    public static native String getWX_MCH_ID();
    
    public static native String getAlipay_RSA_Private();
    
    public static native String getAlipay_Partner();
    
    public static native String getAlipay_Seller_ID();

}
