/*
 * Stand-in for the Android licensing library's obfuscator, under the shrunk name that
 * DemoRenderer uses. The licence server can't be had here, so nothing is stored or obfuscated.
 */
package com.android.vending.licensing;

public class a {
	public a(byte[] salt, String packageName, String deviceId) {
	}
}
