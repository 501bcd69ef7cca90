/*
 * Base for every test here. Before each test it captures System.out, brings DemoActivity up with
 * setup(), and keeps the activity, its surface view and the view's renderer in fields. engine()
 * and awaitEngine() drain the captured output, so each read returns only lines printed since the
 * previous one. Tests therefore often call engine() once first, to throw earlier lines away.
 */
package com.elritia.hockeynations2011gen;

import static org.junit.Assert.fail;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/**
 * Launches DemoActivity under Robolectric as Android would, and reads the lines that the engine
 * stand-in prints for each call that reaches it.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class GameHost {
	/**
	 * Kept so that the real console can be put back after each test, because System.out is global
	 * and later tests would otherwise print into this buffer.
	 */
	private final PrintStream console = System.out;
	private final ByteArrayOutputStream printed = new ByteArrayOutputStream();
	protected ActivityController<DemoActivity> controller;
	protected DemoActivity activity;
	protected DemoGLSurfaceView view;
	protected DemoRenderer renderer;

	@Before
	public void launch() {
		System.setOut(new PrintStream(printed, true));
		controller = Robolectric.buildActivity(DemoActivity.class).setup();
		activity = controller.get();
		view = activity.surfaceView;
		renderer = view.renderer;
	}

	@After
	public void restoreConsole() {
		System.setOut(console);
	}

	/** The engine's lines printed since the last call, without the "engine: " prefix. */
	protected List<String> engine() {
		List<String> lines = new ArrayList<>();
		String text;
		// ByteArrayOutputStream synchronizes its methods on itself, so holding that lock makes the
		// copy and reset one step. No line written from another thread can fall between them and
		// be lost.
		synchronized (printed) {
			text = printed.toString();
			printed.reset();
		}
		// Output without the prefix is ignored, and substring(8) cuts off the eight-character
		// prefix.
		for (String line : text.split("\n"))
			if (line.startsWith("engine: "))
				lines.add(line.substring(8));
		return lines;
	}

	/** Waits up to 10 s for the engine's next line that starts with the given text. */
	protected String awaitEngine(String start) throws InterruptedException {
		// 200 polls 50 ms apart give the 10 s. Lines read that don't match are discarded, not kept
		// for a later call.
		for (int i = 0; i < 200; i++) {
			for (String line : engine())
				if (line.startsWith(start))
					return line;
			Thread.sleep(50);
		}
		fail("the engine got no " + start);
		return null;
	}
}
