/*
 * Checks what launching DemoActivity sets up: a window kept on at full brightness, config and
 * one-time init calls to the engine, and where the resource pack lies inside the APK.
 */
package com.elritia.hockeynations2011gen;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.WindowManager;

import java.io.RandomAccessFile;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.List;

import org.junit.Test;

public class LaunchTest extends GameHost {
	@Test
	public void launchHandsConfigsAndThePackToTheEngine() throws Exception {
		WindowManager.LayoutParams window = activity.getWindow().getAttributes();
		assertTrue((window.flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON) != 0);
		// A delta of 0 demands exactly the full-brightness override.
		assertEquals(WindowManager.LayoutParams.BRIGHTNESS_OVERRIDE_FULL, window.screenBrightness, 0f);

		List<String> lines = engine();
		assertTrue(lines.contains("nativeProjectCfg 1 0"));
		assertTrue(lines.contains("nativeProjectCfg 4 0"));
		assertTrue(lines.contains("nativeProjectOneTimeInit"));
		// nativeSetFileSystem <apk> <start> <size> -> true: the range holds the asset's bytes
		String[] pack = lines.stream().filter(l -> l.startsWith("nativeSetFileSystem ")).findFirst().get().split(" ");
		assertEquals("true", pack[5]);
		// Reading size bytes from start in the APK file must give the asset's exact bytes, so the
		// pack has to be stored in the APK uncompressed.
		byte[] asset = Files.readAllBytes(Paths.get("src/main/assets/packres.png"));
		byte[] range = new byte[Integer.parseInt(pack[3])];
		try (RandomAccessFile apk = new RandomAccessFile(pack[1], "r")) {
			apk.seek(Long.parseLong(pack[2]));
			apk.readFully(range);
		}
		assertArrayEquals(asset, range);
	}
}
