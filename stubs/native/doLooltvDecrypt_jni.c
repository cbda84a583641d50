/*
 * Stand-in for libdoLooltvDecrypt_jni.so, the native library loaded by
 * com.norletia.looltv.Utils.
 *
 * Utils.doDecrypt is the licence check of Appstart (the captcha is compared with what it
 * returns). The stand-in always refuses: it decrypts nothing and returns null, so the
 * check never passes. Utils.filedoDecrypt is not called by the app and is not provided.
 */
#include <jni.h>

JNIEXPORT jstring JNICALL
Java_com_norletia_looltv_Utils_doDecrypt(JNIEnv *env, jclass clazz,
		jstring cipherText, jstring password)
{
	return NULL;
}
