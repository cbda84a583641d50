/*
 * Stand-in for libhello_jni.so, the native library loaded by com.caldeza.tools.AES.
 *
 * The real library hands out the app's AES keys, Base64-encoded. No key is known or made
 * here: each call returns the Base64 of nothing, the empty string "", so
 * AppTools.getAesKey(), getIptvKey() and getRecheckKey() all come out as "".
 */
#include <jni.h>

JNIEXPORT jstring JNICALL
Java_com_caldeza_tools_AES_nativeGetkey(JNIEnv *env, jclass clazz)
{
	return (*env)->NewStringUTF(env, "");
}

JNIEXPORT jstring JNICALL
Java_com_caldeza_tools_AES_nativeGetIptvKey(JNIEnv *env, jclass clazz)
{
	return (*env)->NewStringUTF(env, "");
}

JNIEXPORT jstring JNICALL
Java_com_caldeza_tools_AES_nativeGetRecheckvalidityKey(JNIEnv *env, jclass clazz)
{
	return (*env)->NewStringUTF(env, "");
}
