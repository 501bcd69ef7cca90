/*
 * Feeds key, touch and trackball events to the surface view and checks the engine lines they
 * produce. Touches come in screen pixels and reach the engine in game space, once the surface size
 * has been set through onSurfaceChanged.
 */
package com.elritia.hockeynations2011gen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.KeyEvent;
import android.view.MotionEvent;

import java.util.List;

import org.junit.Test;

public class InputTest extends GameHost {
	private static KeyEvent key(int action, int code) {
		return new KeyEvent(action, code);
	}

	private void touch(int action, int x, int y) {
		view.onTouchEvent(MotionEvent.obtain(0, 0, action, x, y, 0));
	}

	@Test
	public void heldKeyPressesOnceAndUnmappedKeysAreEaten() {
		engine();
		assertTrue(view.onKeyDown(KeyEvent.KEYCODE_A, key(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_A)));
		// A second down while A is still held sends nothing, so only one press and one release
		// reach the engine.
		view.onKeyDown(KeyEvent.KEYCODE_A, key(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_A));
		view.onKeyUp(KeyEvent.KEYCODE_A, key(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_A));
		// Z is consumed without any engine line, while volume up returns false, leaving it to the
		// system.
		assertTrue(view.onKeyDown(KeyEvent.KEYCODE_Z, key(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_Z)));
		assertFalse(view.onKeyDown(KeyEvent.KEYCODE_VOLUME_UP, key(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP)));
		assertEquals(List.of("nativeProjectKey 6 1", "nativeProjectKey 6 0"), engine());
	}

	@Test
	public void touchesAreScaledToTheGameSpaceAndOutsideOnesDropped() {
		renderer.onSurfaceChanged(null, 800, 480);
		engine();
		// With an 800x480 surface and a 480x320 game space, x scales by 0.6 and y by 2/3, so
		// 400,240 becomes 240,160. After the leading 0, the press line carries the position, the
		// previous one (-1 -1 on the first) and where the pointer went down.
		touch(MotionEvent.ACTION_DOWN, 400, 240);
		renderer.onDrawFrame(null); // a pointer moves at most once a frame
		touch(MotionEvent.ACTION_MOVE, 480, 240);
		// The move to 480 becomes 288. Its line keeps 240,160 both as the previous position and as
		// the starting point, and the up releases at 288,160.
		touch(MotionEvent.ACTION_UP, 480, 240);
		// 900 lies past the 800-pixel width, so this down sends nothing.
		touch(MotionEvent.ACTION_DOWN, 900, 100);
		assertEquals(List.of("nativeProjectSetPress 0 240 160 -1 -1 240 160",
				"nativeProjectSetPress 0 288 160 240 160 240 160",
				"nativeProjectReleasePress 0 288 160"), engine());
	}

	@Test
	public void cancelReleasesEveryPointer() {
		// 480x320 matches the game space, so the coordinates pass through unscaled.
		renderer.onSurfaceChanged(null, 480, 320);
		MotionEvent.PointerCoords[] at = {new MotionEvent.PointerCoords(), new MotionEvent.PointerCoords()};
		at[0].x = 10;
		at[0].y = 20;
		at[1].x = 100;
		at[1].y = 200;
		// One event puts two pointers, ids 0 and 1, down at once.
		view.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 2, new int[] {0, 1}, at, 0, 1, 1, 0, 0, 0, 0));
		engine();
		// A cancel releases each held pointer at its last known position, not at the event's 0,0.
		touch(MotionEvent.ACTION_CANCEL, 0, 0);
		assertEquals(List.of("nativeProjectReleasePress 0 10 20", "nativeProjectReleasePress 1 100 200"), engine());
	}

	@Test
	public void trackballMotionReachesTheEngine() {
		engine();
		// The trackball deltas go through as floats, unscaled.
		view.onTrackballEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, 1.5f, -2f, 0));
		assertEquals(List.of("nativeProjectTrackball 1.5 -2.0"), engine());
	}
}
