/*
 * Follows the activity through pause, resume, a new surface and destroy, and checks what the
 * engine hears at each step.
 */
package com.elritia.hockeynations2011gen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.MotionEvent;

import java.util.List;

import org.junit.Test;

public class LifecycleTest extends GameHost {
	private void press() {
		view.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 400, 240, 0));
	}

	@Test
	public void pauseSavesAndResumeWithANewSurfaceResetsTouches() {
		// One pointer is held down so that the later resume can be seen to forget it.
		renderer.onSurfaceChanged(null, 800, 480);
		press();
		engine();
		controller.pause();
		assertEquals(List.of("nativeSaveState", "nativePause"), engine());
		// A paused renderer draws nothing, so the frame count stays 0.
		renderer.onDrawFrame(null);
		assertEquals(0, renderer.frameCount);
		controller.resume();
		assertEquals(List.of("nativeResume"), engine());

		// A new surface after resume initializes the engine again and then resumes it.
		renderer.onSurfaceCreated(null, null);
		press();
		List<String> lines = engine();
		assertTrue(lines.get(0).startsWith("nativeProjectInit "));
		// with the held pointer forgotten, the new press is a first pointer again (type 0)
		assertEquals(List.of("nativeResume", "nativeProjectSetPress 0 240 160 -1 -1 240 160"), lines.subList(1, 3));
	}

	@Test
	public void destroySavesExitsAndNothingReachesTheEngineAfter() {
		engine();
		// Pause gives the first save and the pause. The two later saves and the exit come from
		// stop and destroy.
		controller.pause().stop().destroy();
		assertEquals(List.of("nativeSaveState", "nativePause", "nativeSaveState", "nativeSaveState", "nativeExit"), engine());
		// Once the engine has exited, late HTTP results and further saves are dropped instead of
		// reaching it.
		renderer.didComplete(7, 40, "late".getBytes(), 4);
		renderer.didError(7, 41);
		renderer.saveState();
		assertEquals(List.of(), engine());
	}
}
