/*
 * Runs the game for three seconds without a real GL thread. The activity is created, started and
 * resumed, the surface is created and sized to 800x480, and frames are drawn in a loop. The frame
 * count is then printed before pause, stop and destroy shut everything down.
 */
package com.elritia.hockeynations2011gen;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/**
 * The start, run by `mvn -q test -Dtest=Start`: Robolectric hosts DemoActivity as Android would,
 * and this plays the GL thread's part. The engine stand-in's lines show what reached the engine.
 */
@RunWith(RobolectricTestRunner.class)
public class Start {
	@Test
	public void run() throws Exception {
		ActivityController<DemoActivity> controller = Robolectric.buildActivity(DemoActivity.class).create().start().resume();
		DemoRenderer renderer = controller.get().surfaceView.renderer;
		renderer.onSurfaceCreated(null, null);
		renderer.onSurfaceChanged(null, 800, 480);
		// With frames capped at 30 a second, the 3 s allow about 90 frames at most.
		long end = System.currentTimeMillis() + 3000;
		while (System.currentTimeMillis() < end)
			renderer.onDrawFrame(null);
		System.out.println("frames drawn: " + renderer.frameCount);
		controller.pause().stop().destroy();
	}
}
