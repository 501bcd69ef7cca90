/*
 * Checks the renderer's device services under Robolectric: saved data written and read back by
 * name, a device id built from the phone's ids, the app version, opening a web page and vibration.
 * Each test makes one renderer call and reads the result either from its return value or from a
 * Robolectric shadow.
 */
package com.elritia.hockeynations2011gen;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Vibrator;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import org.junit.Test;
import org.robolectric.shadows.ShadowTelephonyManager;

public class DeviceTest extends GameHost {
	@Test
	public void savedFilesReadBackAndAMissingOneReadsAsNull() {
		// The length argument 3, not the array size, sets what is saved, so only the first three
		// of the four bytes come back.
		assertTrue(renderer.javaWriteRMS("save", new byte[] {1, 2, 3, 4}, 3));
		assertArrayEquals(new byte[] {1, 2, 3}, renderer.javaReadRMS("save"));
		assertNull(renderer.javaReadRMS("missing"));
	}

	@Test
	public void deviceIdJoinsItsPartsAndSkipsOneThatThrows() {
		// The telephony shadow supplies the device id and SIM serial, and the Android id comes
		// from secure settings.
		ShadowTelephonyManager phone = shadowOf((TelephonyManager) activity.getBaseContext().getSystemService(Context.TELEPHONY_SERVICE));
		phone.setDeviceId("D1");
		phone.setSimSerialNumber("S1");
		Settings.Secure.putString(activity.getContentResolver(), Settings.Secure.ANDROID_ID, "A1");
		phone.setReadPhoneStatePermission(true);
		// With the permission, the id is the fixed 1543 followed by device id, SIM serial and
		// Android id. Without it, reading the phone's ids throws, those two parts are left out,
		// and 1543A1 remains.
		assertEquals("1543D1S1A1", renderer.javaGetVolume());
		phone.setReadPhoneStatePermission(false);
		assertEquals("1543A1", renderer.javaGetVolume());
	}

	@Test
	public void appVersionIsTheManifestsVersionName() {
		assertEquals("1.0", renderer.javaGetAppVersion());
	}

	@Test
	public void webViewOpensThePage() {
		renderer.javaWebView("http://localhost/news");
		// The page is not shown inside the app: a view intent for the URL goes to startActivity,
		// which Robolectric records instead of launching.
		Intent intent = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, intent.getAction());
		assertEquals(Uri.parse("http://localhost/news"), intent.getData());
	}

	@Test
	public void vibrateRunsForTheGivenTime() {
		renderer.javaVibrate(120);
		assertEquals(120, shadowOf((Vibrator) activity.getSystemService(Context.VIBRATOR_SERVICE)).getMilliseconds());
	}
}
