/*
 * Stand-in for the Android licensing library's checker callback, under the shrunk name that
 * DemoRenderer uses: a() allows, a(int, int) refuses with a code.
 */
package com.android.vending.licensing;

public interface d {
	void a();

	void a(int code, int error);
}
