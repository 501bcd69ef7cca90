/*
 * Drives the renderer by hand, as the GL thread would. Creating and sizing the surface is reported
 * to the engine, timed frames show the 30-a-second cap and the frame count, and a Back press
 * finishes the activity on the next frame.
 */
package com.elritia.hockeynations2011gen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.KeyEvent;

import java.util.List;

import org.junit.Test;

public class FrameLoopTest extends GameHost {
	@Test
	public void framesRunTheEngineAtMost30TimesASecondUntilBack() {
		// Drops the launch lines so the next read starts with the surface calls.
		engine();
		renderer.onSurfaceCreated(null, null);
		renderer.onSurfaceChanged(null, 800, 480);
		List<String> lines = engine();
		assertTrue(lines.get(0).startsWith("nativeProjectInit "));
		assertEquals("nativeSetScreenSize 800 480 0 0", lines.get(1));

		long start = System.currentTimeMillis();
		for (int i = 0; i < 3; i++)
			renderer.onDrawFrame(null);
		// Three frames capped at 30 a second span at least two full gaps of about 33 ms, hence 66.
		assertTrue(System.currentTimeMillis() - start >= 66);
		assertEquals(3, renderer.frameCount);
		assertFalse(activity.isFinishing());

		// Back only marks the exit, and the activity finishes during the following frame.
		view.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		renderer.onDrawFrame(null);
		assertTrue(activity.isFinishing());
	}
}
