package com.peldatia.core.ndkutil;

/**
 * Native method using Util.
 */
public class NdkUtil {

	static {
		// To load Native library
		System.loadLibrary("ndkutil");
	}

	/**
	 * The ndkutil library loads when the class initializes; if it cannot load, the first call
	 * fails.
	 */
	public static String getAesKey() {
		return nativeGetAesKey();
	}

	/**
	 * Native method , provide AESKey
	 * @return AESKey
	 */
	private static native String nativeGetAesKey();
}
