/*
 * Loads the hello_jni native library when the class loads and exposes three native methods that
 * return strings.
 */
package com.caldeza.tools;

public class AES {

    static {
        System.loadLibrary("hello_jni");
    }

	public static native String nativeGetkey();
	public static native String nativeGetIptvKey();
	public static native String nativeGetRecheckvalidityKey();
}
