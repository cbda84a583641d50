/*
 * Stand-in for the ZIXI proxy's native library: libtracker.so, loaded by
 * com.norletia.looltv.player.ProxyMediaPlayer and called through ZenraNex.Interface.
 *
 * No proxy runs here. Starting it always succeeds (0, StartOk), stopping and disconnecting
 * do nothing, the last error is always 0 (NoError) and all 26 statistics are zero.
 * Pause, GetBitrateIndex and SetBitrateIndex are not called by the app and are not provided.
 */
#include <jni.h>

JNIEXPORT jint JNICALL
Java_ZenraNex_Interface_StartProxy(JNIEnv *env, jobject thiz)
{
	return 0;
}

JNIEXPORT void JNICALL
Java_ZenraNex_Interface_StopProxy(JNIEnv *env, jobject thiz)
{
}

JNIEXPORT void JNICALL
Java_ZenraNex_Interface_Disconnect(JNIEnv *env, jobject thiz)
{
}

JNIEXPORT jint JNICALL
Java_ZenraNex_Interface_GetLastError(JNIEnv *env, jobject thiz)
{
	return 0;
}

JNIEXPORT jintArray JNICALL
Java_ZenraNex_Interface_GetStatistics(JNIEnv *env, jobject thiz)
{
	/* ZIXI_GetInfo reads entries 0 to 25; a new Java int array starts all zero. */
	return (*env)->NewIntArray(env, 26);
}
