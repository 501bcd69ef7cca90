/*
 * Bridges a GL render loop to a native game core: onSurfaceCreated initialises native code,
 * onSurfaceChanged passes the screen size, and onDrawFrame paces frames at about 33 ms, runs one
 * native step and finishes the activity when that step returns true. The public java* methods hand
 * work to the activity, to app-private files or to HTTP worker tasks. Up to eight HTTP tasks run
 * at once in slots keyed by request id, and each completion frees its slot before reporting to
 * native code. The paused and exiting flags decide whether native calls are still made.
 */
package com.elritia.hockeynations2011gen;

import android.content.Context;
import android.opengl.GLSurfaceView;
import android.os.Process;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import com.android.vending.licensing.c;
import com.android.vending.licensing.d;
import com.android.vending.licensing.j;

import java.io.FileInputStream;
import java.io.FileOutputStream;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

class DemoRenderer implements GLSurfaceView.Renderer, HttpCallback {
	public DemoActivity activity;
	
	public boolean paused = false;
	public boolean exiting = false;
	public int screenWidth = 320;
	public int screenHeight = 480;
	public int offsetX = 0;
	public int offsetY = 0;
	/**
	 * A value of -1 means no frame has been drawn yet, so the first frame skips the pacing wait.
	 */
	private long lastFrameTime = -1;
	public int frameCount = 0;

	private native boolean nativeProjectRun();
	private native void nativeProjectInit(int mem, int total);
	private native void nativeSetScreenSize(int width, int height, int offsetX, int offsetY);
	private native void nativeSaveState();
	private native void nativePause();
	private native void nativeResume();
	private native void nativePlip(int soundId, int error);
	private native void nativeExit();
	private native void nativeHttpConnectionSuccess(int callback, int id, byte[] data, int size);
	private native void nativeHttpConnectionFailure(int callback, int id);
	
	private c licenseChecker = null;
	private d soundCallback;
	
	/**
	 * Implements d and forwards both of its callbacks to nativePlip, the no-argument form as (0,
	 * 0); calls are dropped once the activity is finishing.
	 */
	private final class PlipCallback implements d {
		@Override
		public final void a() {
			if(!activity.isFinishing()) {
				nativePlip(0, 0);
			}
		}
		
		@Override
		public final void a(int soundId, int error) {
			if(!activity.isFinishing()) {
				nativePlip(soundId, error);
			}
		}
	}
	
	/**
	 * Builds a c that wraps a j, which in turn wraps an a made from the salt, package and version,
	 * and passes the same three counts to c and j; registering the PlipCallback through c.a routes
	 * its results to nativePlip.
	 */
	public void javaSoundInit(byte[] salt, String androidPackage, String androidVersion, String pubkey, int soundCount, int errCount, int appStatus) {
		soundCallback = new PlipCallback();
		licenseChecker = new c(activity, new j(activity, new com.android.vending.licensing.a(salt, androidPackage, androidVersion), soundCount, errCount, appStatus), pubkey, soundCount, errCount, appStatus);
		licenseChecker.a(soundCallback);
	}
			
	/**
	 * The exiting flag is set before nativeExit, so frames, saveState and HTTP completions that
	 * arrive later skip native code.
	 */
	public void exit() {
		exiting = true;
		nativeExit();
	}
	
	@Override
	public void onDrawFrame(GL10 gl) {		
		if(paused || exiting)
			return;
		
		// hold the frame rate at roughly 30 fps
		if(lastFrameTime != -1) {
			try {
				// This 1 ms sleep yields once even when the frame is already late.
				Thread.sleep(1);
			} catch(Exception e) {}
			// The loop repeats because sleep may wake early; e.g. 20 ms after the last frame it
			// sleeps 13 ms, capping output near 30 frames per second.
			while(System.currentTimeMillis() - lastFrameTime < 33L) {
				try {
					Thread.sleep(33L - (System.currentTimeMillis() - lastFrameTime));
				} catch(Exception e) {}
			}
		}
		lastFrameTime = System.currentTimeMillis();
		if (!this.activity.started) {
			// If the activity is still not ready more than 4000 ms after startTime, the whole
			// process is killed.
			if (System.currentTimeMillis() - this.activity.startTime > 4000L) {
				Process.killProcess(Process.myPid());
			}
		} else if(nativeProjectRun())
			activity.finish();
		frameCount++;
	}

	@Override
	public void onSurfaceChanged(GL10 gl, int width, int height) {
		screenWidth = width;
		screenHeight = height;
		
		offsetX = 0;
		offsetY = 0;
		
		nativeSetScreenSize(screenWidth, screenHeight, offsetX, offsetY);
	}

	@Override
	public void onSurfaceCreated(GL10 gl, EGLConfig config) {
		nativeProjectInit((int)Runtime.getRuntime().maxMemory(), (int)Runtime.getRuntime().totalMemory());
		// Native init runs on every surface creation; after a pause the view is also reset and
		// native code resumed, and clearing paused lets onDrawFrame run again.
		if(paused) {
			activity.surfaceView.reset();
			nativeResume();
			paused = false;
		}
	}

	public void saveState() {
		if(!exiting)
			nativeSaveState();
	}
	
	public void pauseApp() {
		nativePause();
	}
	
	public void resumeApp() {
		nativeResume();
	}

	/**
	 * These are parallel arrays where slot i holds a running task and its id, and a null task with
	 * id -1 marks a free slot.
	 */
	private HttpRequestTask[] requests = new HttpRequestTask[8];
	private int[] requestIds = new int[8];
	
	public DemoRenderer() {
		// Ids start at -1 because a new int array holds 0, which could match a real request id 0.
		for(int i0 = 0; i0 < 8; i0++)
			requestIds[i0] = -1;
	}

	/**
	 * Takes the first free slot, and the task starts its own thread as it is built; when all eight
	 * slots are busy, failure reaches native code at once through didError and false is returned.
	 */
	public boolean javaHTTPConnection(int callback, int id, String url, byte[] data) {
		boolean returnValue = true;
		int slot = -1;
		for(int i0 = 0; i0 < 8; i0++) {
			if(requests[i0] == null) {
				requests[i0] = new HttpRequestTask(this, callback, id, url, data);
				slot = i0;
				requestIds[i0] = id;
				break;
			}
		}

		if(slot == -1) {
			returnValue = false;
			didError(callback, id);
		}
		
		return returnValue;
	}

	@Override
	public void didError(int callback, int id) {
		// Ids are matched by value, so every slot holding this id is freed; this runs on the
		// task's worker thread.
		for(int i0 = 0; i0 < 8; i0++) {
			if(requestIds[i0] == id) {
				requests[i0] = null;
				requestIds[i0] = -1;
			}
		}
		if(!exiting)
			nativeHttpConnectionFailure(callback, id);
	}	

	@Override
	public void didComplete(int callback, int id, byte[] data, int dataSize) {
		// Frees the matching slots before reporting, so native code may start a new request from
		// inside the callback.
		for(int i0 = 0; i0 < 8; i0++) {
			if(requestIds[i0] == id) {
				requests[i0] = null;
				requestIds[i0] = -1;
			}
		}
		if(!exiting)
			nativeHttpConnectionSuccess(callback, id, data, dataSize);
	}
	
	public void javaVibrate(int time) {
		activity.vibrate(time);
	}

	public void javaPlaySound(int sound, int loop, int slot, int buss) {
		activity.playSound(sound, loop);
	}

	public void javaSoundStop(int slot) {
		activity.stopSound(slot);
	}
	
	public void javaSoundPause() {
		activity.pauseAll();
	}
	
	public void javaSoundResume() {
		activity.resumeAll();
	}
	
	public void javaSoundStopAll() {
		activity.stopAll();
	}
	
	public void javaSoundVol(int slot, int vol) {
		activity.setVolume(slot, vol);
	}
	
	public void javaLoadSound() {
		activity.loadSounds();
	}
	
	// RMS
	public boolean javaWriteRMS(String name, byte[] data, int dataSize) {
		boolean success = true;
		try (FileOutputStream f = activity.openFileOutput(name, Context.MODE_PRIVATE)) {
			f.write(data, 0, dataSize);
		} catch(Exception e) {
			success = false;
		}
		return success;
	}
	
	public byte[] javaReadRMS(String path) {
		System.out.println("IN javaReadRMS");
		byte[] data = null;
		// The buffer is sized from the file channel and filled by one read; null is returned when
		// the file cannot be opened or read.
		try (FileInputStream f = activity.openFileInput(path)) {
			long size = f.getChannel().size();
			data = new byte[(int)size];
			f.read(data, 0, (int)size);
			System.out.println("Read RMS file="+path+" size="+size);
		} catch(Exception e) {
			System.out.println("loadRMSFile: "+e);
		}
		System.out.println("OUT javaReadRMS");
		return data;
	}
	
	public String javaGetVolume() {
		// Appends the device ID, SIM serial and ANDROID_ID to a fixed prefix; a lookup that throws
		// is skipped, so the result may be only the prefix.
		String id = "1543";
		TelephonyManager tm;
		try {
			tm = (TelephonyManager) activity.getBaseContext().getSystemService(Context.TELEPHONY_SERVICE);
			id += tm.getDeviceId();
			id += tm.getSimSerialNumber();
		} catch(Exception e) {}
		try {
			id += Settings.Secure.getString(activity.getContentResolver(), Settings.Secure.ANDROID_ID);
		} catch(Exception e) {}
		return id;
	}
	
	public String javaGetAppVersion() {
		return activity.getVersionName();
	}
	
	public void javaWebView(String url) {
		activity.openUrl(url);
	}
}
