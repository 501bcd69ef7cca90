/*
 * Stand-in for the Android licensing library's checker, under the shrunk name that DemoRenderer
 * uses. The licence server can't be had here, so every check is refused: a(d) answers
 * NOT_LICENSED (0x231) and never allows.
 */
package com.android.vending.licensing;

import android.content.Context;

public class c {
	private static final int NOT_LICENSED = 0x231;

	/**
	 * No argument is kept, whereas the library's checker uses its policy and public key to judge
	 * the licence server's answer.
	 */
	public c(Context context, j policy, String publicKey, int soundCount, int errCount, int appStatus) {
	}

	public void a(d callback) {
		// The refusal runs at once on the caller's thread, whereas the library's checker asks the
		// server and answers later unless its policy already allows.
		callback.a(NOT_LICENSED, 0);
	}
}
