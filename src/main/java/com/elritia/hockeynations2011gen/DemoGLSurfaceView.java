/*
 * Shows the game's OpenGL surface through a DemoRenderer and turns key, touch and trackball input
 * into native calls. Keys map to button numbers, and repeated key-down events are suppressed.
 * Touches are scaled to a 480 by 320 game space and stored in up to four pointer records. Each
 * event is matched to a record by the nearest stored screen position, not by pointer ID. When a
 * release removes a record, the later records shift down so the active ones stay at the front.
 */
package com.elritia.hockeynations2011gen;

import android.content.Context;
import android.opengl.GLSurfaceView;
import android.os.Build;
import android.view.KeyEvent;
import android.view.MotionEvent;

class DemoGLSurfaceView extends GLSurfaceView {
	/** Waited on briefly after each touch event when multi-touch is unavailable. */
	public static Object lock = new Object();
	
	/**
	 * Created in the constructor; touch handling reads its screen size and frame count.
	 */
	public DemoRenderer renderer;
	/**
	 * Per pointer: 0,1 game position; 2 frame of last move; 3,4 press position; 5 press frame;
	 * 6,7 screen position; 8 press type; 9,10 16.16 fixed-point position; 11,12 start position;
	 * 13 stillness counter.
	 */
	private int[][] pointers;
	/**
	 * Holds up to four (x, y) game positions, the first ones recorded since the last reset.
	 */
	private int[] recent;
	private int recentCount;
	/**
	 * Number of records in use at the front of pointers, from 0 to 4.
	 */
	private int activePointers = 0;
	/**
	 * Tracks which button numbers are down, indexed by keyToButton results 0 to 11.
	 */
	private boolean[] keysDown = new boolean[12];
	/**
	 * Per-pointer coordinates need API level 5 or later; below that, only one position per event
	 * is read.
	 */
	private boolean multiTouch;

	public DemoGLSurfaceView(Context context) {
		super(context);			
		pointers = new int[4][15];
		recent = new int[8];
		recentCount = 0;
		renderer = new DemoRenderer();
		// Build.VERSION.SDK is the API level as a string.
		multiTouch = Integer.parseInt(Build.VERSION.SDK) >= 5;
		setRenderer(renderer);
		setFocusableInTouchMode(true);
		DemoGLSurfaceView.nativeProjectOneTimeInit();
	}
	
	/**
	 * Clears every pointer record, the recent positions and both counters.
	 */
	public final void reset() {
		for (int i = 0; i < 4; ++i) {
			recent[i*2+0] = 0;
			recent[i*2+1] = 0;
			for (int j = 0; j < 15; ++j)
				pointers[i][j] = 0;
		}
		activePointers = 0;
		recentCount = 0;
	}

	/**
	 * Back and space both give button 3, and keys with no mapping give -1.
	 */
	private static int keyToButton(int keyCode) {
		switch (keyCode) {
			case KeyEvent.KEYCODE_BACK:
			case KeyEvent.KEYCODE_SPACE:      return 3;
			case KeyEvent.KEYCODE_A:          return 6;
			case KeyEvent.KEYCODE_D:          return 4;
			case KeyEvent.KEYCODE_I:          return 0;
			case KeyEvent.KEYCODE_O:          return 1;
			case KeyEvent.KEYCODE_P:          return 2;
			case KeyEvent.KEYCODE_S:          return 5;
			case KeyEvent.KEYCODE_MENU: 	  return 11;
		}
		return -1;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent e) {
		// Volume keys go to the default handling so the system volume still changes.
		if (keyCode == KeyEvent.KEYCODE_VOLUME_DOWN || keyCode == KeyEvent.KEYCODE_VOLUME_UP)
			return super.onKeyDown(keyCode, e);

		int index = keyToButton(keyCode);
		if (index < 0)
			return true;

		// Key repeats arrive as further key-down events, and only the first one is sent until the
		// key comes up.
		if (!keysDown[index]) {
			keysDown[index] = true;
			nativeProjectKey(index, 1);
		}
		return true;
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent e) {
		// Unmapped keys are consumed on key down but passed on to the default handling on key up.
		int index = keyToButton(keyCode);
		if (index < 0)
			return super.onKeyUp(keyCode, e);

		keysDown[index] = false;
		nativeProjectKey(index, 0);
		return true;
	}

	private int distanceSquared(int index, int x, int y) {
		return (x - pointers[index][6]) * (x - pointers[index][6])
				+ (y - pointers[index][7]) * (y - pointers[index][7]);
	}

	/**
	 * Compares squared screen distances to each active record. With no active records it still
	 * returns 0.
	 */
	private int nearestPointer(int x, int y) {
		int n = 0;
		int d = distanceSquared(0, x, y);
		for (int i = 1; i < activePointers; ++i) {
			int dd = distanceSquared(i, x, y);
			if (dd < d) {
				n = i;
				d = dd;
			}
		}
		return n;
	}

	/**
	 * The index is ignored without multi-touch, and both readers return the primary position.
	 */
	private int getTouchX(MotionEvent e, int i) {
		return multiTouch ? (int) e.getX(i) : (int) e.getX();
	}

	private int getTouchY(MotionEvent e, int i) {
		return multiTouch ? (int) e.getY(i) : (int) e.getY();
	}

	/**
	 * Positions after the fourth are dropped until reset clears the count.
	 */
	private void addRecent(int x, int y) {
		if (recentCount < 4) {
			recent[recentCount*2+0] = x;
			recent[recentCount*2+1] = y;
			++recentCount;
		}
	}

	/** Actions: 0 press, 1 move, 3 release, 4 clear all pointers. */
	private void handleTouch(int i, int action, int x, int y) {
		// scale to game coordinates
		int gameX = x * 480 / renderer.screenWidth;
		// For example, on an 800 by 480 screen the touch (400, 240) becomes game (240, 160).
		int gameY = y * 320 / renderer.screenHeight;

		int t = renderer.frameCount;

		// Events outside the game area are dropped. Releases pass (0, 0), which always passes this
		// test.
		if (gameX >= 0 && gameY >= 0 && gameY < 320 && gameX < 480) {
			switch (action) {
					case 0:
						if (activePointers < 4) {
							// The caller's index is replaced, so a new press always fills the next
							// free record; when four are in use the press is ignored.
							i = activePointers;
							pointers[i][0] = gameX;
							pointers[i][1] = gameY;
							pointers[i][11] = gameX;
							pointers[i][12] = gameY;
							pointers[i][9] = gameX << 16;
							pointers[i][10] = gameY << 16;
							pointers[i][2] = t;
							pointers[i][3] = gameX;
							pointers[i][4] = gameY;
							pointers[i][5] = t;
							pointers[i][6] = x;
							pointers[i][7] = y;
							pointers[i][13] = 0;
							// The first finger gets type 0. A second finger gets type 1 unless the
							// remaining finger already has type 1, in which case it gets 0.
							pointers[i][8] = (activePointers == 0 || (activePointers == 1 && pointers[0][8] == 1) ? 0 : 1);
							
							nativeProjectSetPress(pointers[i][8], pointers[i][0], pointers[i][1],
									-1, -1,
									pointers[i][3], pointers[i][4]);
								addRecent(pointers[i][0], pointers[i][1]);

							++activePointers;
						}
						break;
					case 1:
						// Each record takes at most one move per renderer frame; later moves in
						// the same frame are ignored.
						if (t != pointers[i][2]) {
							final int px = pointers[i][0];
							final int py = pointers[i][1];
							pointers[i][2] = t;
							pointers[i][6] = x; 
							pointers[i][7] = y;
							// The position is stored as 16.16 fixed point and shifted back, which
							// returns the whole game coordinate.
							pointers[i][9] = (int) (gameX * 65536.0f); 
							pointers[i][10] = (int) (gameY * 65536.0f);
							pointers[i][0] = pointers[i][9] >> 16;
							pointers[i][1] = pointers[i][10] >> 16;
							// The stillness counter rises by 4 per unmoved frame up to 16 and
							// falls by 4 per moved frame down to 0, so it steps through 0, 4, 8,
							// 12 and 16.
							if (px == pointers[i][0] && py == pointers[i][1]) {
								if (pointers[i][13] < 16)
									pointers[i][13] += 4;
							} else if (pointers[i][13] > 0)
								pointers[i][13] -= 4;

							nativeProjectSetPress(pointers[i][8], pointers[i][0], pointers[i][1],
									px, py, pointers[i][3], pointers[i][4]);
							addRecent(pointers[i][0], pointers[i][1]);
						}
						break;
					case 3:
						// The release reports the record's last stored game position, not the
						// event's coordinates.
						nativeProjectReleasePress(pointers[i][8],pointers[i][0],pointers[i][1]);
						addRecent(pointers[i][0], pointers[i][1]);
						if (activePointers > 0) {
							--activePointers;
							// Shifts every later record down one place; for example, releasing
							// record 0 of 3 moves records 1 and 2 into 0 and 1.
							for (; i < activePointers; ++i)
								for (int j = 0; j < 15; ++j)
									pointers[i][j] = pointers[i + 1][j];
						}
						break;
					case 4:
						// Only the count is reset here; the record contents stay until
						// overwritten.
						activePointers = 0;
						break;
			}
		
		}						
	}

	public final void setActivity(DemoActivity _activity) {
		renderer.activity = _activity;
	}

	@Override
	public boolean onTouchEvent(MotionEvent e) {
		int action = e.getAction() & MotionEvent.ACTION_MASK;
		// At most two touch points from one event are processed.
		int pointerCount = (multiTouch) ? e.getPointerCount() : 1;
		if(pointerCount > 2){ //we can only handle 2 points
			pointerCount = 2;
		}
		int pointerIndex;
		if (action == MotionEvent.ACTION_POINTER_DOWN) {
			// Shifting the action right leaves the index of the pointer that went down or up.
			pointerIndex = e.getAction() >> MotionEvent.ACTION_POINTER_ID_SHIFT;
			handleTouch(activePointers, 0, getTouchX(e, pointerIndex), getTouchY(e, pointerIndex));
		}
		else if (action == MotionEvent.ACTION_POINTER_UP) {
			pointerIndex = e.getAction() >> MotionEvent.ACTION_POINTER_ID_SHIFT;
			// The lifted pointer is matched by position to the nearest record, and that record is
			// released.
			int index = nearestPointer(getTouchX(e, pointerIndex), getTouchY(e, pointerIndex));
			handleTouch(index, 3, 0, 0);
		}
		else if (action == MotionEvent.ACTION_DOWN) {
			for (int i = 0; i < pointerCount; ++i) {
				handleTouch(activePointers, 0, getTouchX(e, i), getTouchY(e, i));
			}
		} else if (action == MotionEvent.ACTION_MOVE) {
			for (int i = 0; i < pointerCount; ++i){
				int index = nearestPointer(getTouchX(e, i), getTouchY(e, i));
				handleTouch(index, 1, getTouchX(e, i), getTouchY(e, i));					
			}
		} else if (action == MotionEvent.ACTION_UP) {
			for (int i = 0; i < pointerCount; ++i) {
				int index = nearestPointer(getTouchX(e, i), getTouchY(e, i));
				handleTouch(index, 3, 0, 0);
			}
		}
		else if (action == MotionEvent.ACTION_CANCEL) {
			// Each release shifts the rest down, so the first entry is released until none is left.
			for (int n = activePointers; n > 0; --n)
				handleTouch(0, 3, 0, 0);
		}
		// The wait ends after 100 ms, or earlier if another thread notifies lock; this blocks the
		// thread handling the touch.
		if (!multiTouch) { // give the render thread time to process the touch
			try {
				synchronized (lock) {
					lock.wait(100);
				}
			} catch (java.lang.InterruptedException ie) {}
		}
		return true;
	}

	@Override
	public boolean onTrackballEvent(MotionEvent e) {
		// The trackball's raw x and y values from the event go straight to native code.
		nativeProjectTrackball(e.getX(), e.getY());
		return true;
	}		

	/**
	 * These native entry points are provided by the library that DemoActivity loads in its static
	 * initializer.
	 */
	private static native void nativeProjectKey(int key, int down);
	private static native void nativeProjectOneTimeInit();
	private static native void nativeProjectSetPress(int pressType, int x1, int y1, int x2, int y2, int x3, int y3);
	private static native void nativeProjectReleasePress(int pressType, int x, int y);
	private static native void nativeProjectTrackball(float dx, float dy);
}
