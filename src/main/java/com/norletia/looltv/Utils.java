/*
 * Declares two native decryption methods; loading this class first loads the JNI library that
 * implements them.
 */
package com.norletia.looltv;

public class Utils {

	public native static String doDecrypt(String cipherText, String password);
	
	public native static int filedoDecrypt(String filePath, String fileName, String password, int tag);

	static {
		System.loadLibrary("doLooltvDecrypt_jni");
	}

}
