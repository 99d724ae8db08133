/*
 * Stand-in for the app's native library NdkLib (not in the first commit), loaded by jni/NdkKit.
 * It holds no key: every getter returns an empty string.
 */
#include <jni.h>

static jstring empty(JNIEnv *env) { return (*env)->NewStringUTF(env, ""); }

JNIEXPORT jstring JNICALL Java_com_pelnevex_kdzj4android_jni_NdkKit_getWX_1API_1KEY(JNIEnv *env, jclass c) { return empty(env); }
JNIEXPORT jstring JNICALL Java_com_pelnevex_kdzj4android_jni_NdkKit_getWX_1MCH_1ID(JNIEnv *env, jclass c) { return empty(env); }
JNIEXPORT jstring JNICALL Java_com_pelnevex_kdzj4android_jni_NdkKit_getAlipay_1RSA_1Private(JNIEnv *env, jclass c) { return empty(env); }
JNIEXPORT jstring JNICALL Java_com_pelnevex_kdzj4android_jni_NdkKit_getAlipay_1Partner(JNIEnv *env, jclass c) { return empty(env); }
JNIEXPORT jstring JNICALL Java_com_pelnevex_kdzj4android_jni_NdkKit_getAlipay_1Seller_1ID(JNIEnv *env, jclass c) { return empty(env); }
