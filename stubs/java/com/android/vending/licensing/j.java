/*
 * Stand-in for the Android licensing library's policy, under the shrunk name that DemoRenderer
 * uses. The licence server can't be had here, so the policy keeps no answer of it.
 */
package com.android.vending.licensing;

import android.content.Context;

public class j {
	public j(Context context, a obfuscator, int soundCount, int errCount, int appStatus) {
	}
}
