/*
 * Connects the game's native library to Android: it passes device facts (keyboard, trackball,
 * Wi-Fi address, CPU features, maker and model) to native code through nativeProjectCfg, and
 * points native code at the packed resource asset inside the APK. It also plays sound effects and
 * looping music. onCreate builds the DemoGLSurfaceView and links its renderer back to this
 * activity, and the lifecycle callbacks forward pause, resume, stop and destroy to that renderer.
 * Twenty short effects live in one SoundPool and twelve music tracks in MediaPlayers. Sound IDs 99
 * to 110 go to the music players and IDs 0 to 19 go to the pool, both looked up in static tables
 * that the static block fills.
 */
package com.elritia.hockeynations2011gen;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.AssetFileDescriptor;
import android.content.res.Configuration;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.SoundPool;
import android.net.DhcpInfo;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Vibrator;
import android.view.WindowManager;
import android.widget.Toast;

import java.io.IOException;
import java.io.InputStream;

public class DemoActivity extends Activity {

	/**
	 * Created in onCreate; onPause, onResume, onStop and onDestroy all dereference it and its
	 * renderer.
	 */
	public DemoGLSurfaceView surfaceView;
	public static native void nativeProjectCfg(int index, int value);
	private native void nativeSetDeviceMakeModel(String manu, String model);
	private static native boolean nativeSetFileSystem(String aPackageFilename, int aPackageStart, int aPackageSize);
	static { System.loadLibrary("hockeynations2011"); }
	
	// sound
	private static final int N_SOUNDS = 20;
	/**
	 * Both the number of MediaPlayers and the number of (music ID, player index) pairs in
	 * soundKeys.
	 */
	private static final int N_MUSIC = 12;
    public long startTime = 0;
    public boolean started = false;
	/**
	 * Created lazily by loadSounds, then released and set back to null in onDestroy, so every
	 * SoundPool path checks for null first.
	 */
	private SoundPool soundPool;
	/**
	 * Four ints per effect: [0] SoundPool sample ID, or -1 when not loaded; [1] the last stream ID
	 * from play, or 0 for none; [2] raw resource ID; [3] loop count passed to play.
	 */
	private static int[] soundSlots;
	/**
	 * One flag per music player, set by pauseAll only for players that were playing, so resumeAll
	 * restarts just those.
	 */
	private static boolean[] pausedSounds;
	/**
	 * pauseAll resets this to 0 and resumeAll acts only once it reaches 2, so the first resumeAll
	 * after a pause does nothing.
	 */
	private int resumeCount = 0;
	private MediaPlayer[] musicPlayers = new MediaPlayer[N_MUSIC];

	/** Maps music ID into music slot ID. */
	private static int[] soundKeys;
	
	/**
	 * When false, music is prepared synchronously after a stop and starts at once in playSound.
	 */
	private boolean asyncPrepare = false;
	private static AudioManager audioManager;
	
	// when preparing asynchronously, music only starts while this is set
	private boolean startOnResume = false;  
	
	/**
	 * 
	 * passes the path to the apk file and the position of the given asset in it to the c++ code 
	 * 
	 * 
	 * @param aPackageFilePath asset holding the packed resources
	 * @return were we successful in getting setting the file system?
	 */
    private boolean setFileSystem(String aPackageFilePath) {
                // Native code gets the APK path plus the byte offset and length of the asset
                // within it, so it can read the asset straight from the APK file; any failure,
                // including a missing asset, returns false.
                boolean result = false;
                try
                {
                        String aPackageName = getPackageName();
                        ApplicationInfo anApplicationInfo = getPackageManager().getApplicationInfo(aPackageName, 0);


                        // openFd succeeds only for assets stored uncompressed in the APK and
                        // throws otherwise, which ends in the catch below.
                        AssetFileDescriptor anFD = getAssets().openFd(aPackageFilePath);

                        // The long offset and length are cast to int, so values above
                        // Integer.MAX_VALUE would wrap.
                        result =  nativeSetFileSystem(anApplicationInfo.sourceDir, (int)anFD.getStartOffset(), (int)anFD.getLength());
                        anFD.close();
                }
                catch(Exception e)
                {
                                result = false;
                }
                return result;
    }
    
    
	/** Get music player slot from soundid, or -1 if the sound is not music. */
	private static int indexOf(int theSoundID) {
		// Linear search of the (ID, player) pairs; for example, ID 101 matches pair 2 and returns
		// player 2, while effect IDs 0 to 19 match nothing and return -1.
		for (int i = 0; i < N_MUSIC; i++) {
			if (soundKeys[i * 2 + 0] == theSoundID)
				return soundKeys[i * 2 + 1];
		}
		return -1;
	}    
	
	/**
	 * Reads the CPU description, prints build and memory details, and sets native config 2 or 3
	 * when the CPU text contains "vfp" or "neon". These are plain substring tests, so the word
	 * anywhere in the text counts. An I/O failure leaves the text empty, so neither flag is set.
	 */
	private String logDeviceInfo() {
		String cpuInfoOutput = "";
		try {
		    String[] args = {
		        "/system/bin/cat",
		        "/proc/cpuinfo"
		    };
		    // Runs cat as a child process and joins its stdout in 1024-byte chunks, decoding each
		    // chunk with the platform default charset.
		    ProcessBuilder cmd = new ProcessBuilder(args);

		    Process process = cmd.start();
		    InputStream in = process.getInputStream();
		    byte[] re = new byte[1024];
		    int n;
		    while((n = in.read(re)) != -1){
		    	cpuInfoOutput = cpuInfoOutput + new String(re, 0, n);
		    }
		    in.close();
		} catch(IOException ex){
		    ex.printStackTrace();
		}
		
		System.out.println("----- CPUInfo -----");
		System.out.println(cpuInfoOutput);
		
		System.out.println("BOARD " + Build.BOARD);
		System.out.println("BRAND " + Build.BRAND);
		System.out.println("CPU " + Build.CPU_ABI);
		System.out.println("DEVICE " + Build.DEVICE);
		System.out.println("DISPLAY " + Build.DISPLAY);
		System.out.println("FINGERPRINT " + Build.FINGERPRINT);
		System.out.println("HOST " + Build.HOST);
		System.out.println("ID " + Build.ID);
		System.out.println("MANU " + Build.MANUFACTURER);
		System.out.println("MODEL " + Build.MODEL);
		System.out.println("PRODUCT " + Build.PRODUCT);
		System.out.println("TAGS " + Build.TAGS);
		
		
		// config 2: vfp available
		if(cpuInfoOutput.contains("vfp"))
			nativeProjectCfg(2,1);
		
		// config 3: neon available
		if(cpuInfoOutput.contains("neon"))
			nativeProjectCfg(3,1);

		nativeSetDeviceMakeModel(Build.MANUFACTURER, Build.MODEL);
		
		// maxMemory is the heap ceiling and totalMemory is the heap reserved so far; they are
		// printed under the labels shown.
		long max = Runtime.getRuntime().maxMemory();
        long total = Runtime.getRuntime().totalMemory();
        System.out.println("Free memory=" + max + " total=" + total);
        
        return cpuInfoOutput;
	}

	/** Load all the sounds and create the music players. */
	public final void loadSounds() {
		// Both halves check for null first, so repeat calls do nothing until onDestroy has
		// released everything.
		if (soundPool == null) {
			// Up to 16 pool streams can play at once on the music stream.
			soundPool = new SoundPool(16, AudioManager.STREAM_MUSIC, 0);
			for (int i = 0; i < N_SOUNDS; ++i) {
				soundSlots[i * 4 + 0] = -1;  // soundPoolId
				soundSlots[i * 4 + 1] = 0;   // streamId
				if (soundSlots[i * 4 + 2] != 0) {
					// Only entries with a resource ID in [2] are loaded; the returned sample ID
					// marks the slot as usable for the play, stop and volume checks.
					soundSlots[i * 4 + 0] = soundPool.load(this, soundSlots[i * 4 + 2], 1);
					System.out.println("loaded sound " + i);
				}
			}			
		}
		// load music
		if (musicPlayers[0] == null) {
			// MediaPlayer.create returns null when it fails. An exception here leaves the later
			// players null, and playSound and stopAll skip null players.
			try {
				musicPlayers[0] =  MediaPlayer.create(getApplicationContext(), R.raw.theme);
				musicPlayers[1] =  MediaPlayer.create(getApplicationContext(), R.raw.music_skate_out);
				musicPlayers[2] =  MediaPlayer.create(getApplicationContext(), R.raw.music_break1);
				musicPlayers[3] =  MediaPlayer.create(getApplicationContext(), R.raw.music_break2);
				musicPlayers[4] =  MediaPlayer.create(getApplicationContext(), R.raw.music_break3);
				musicPlayers[5] =  MediaPlayer.create(getApplicationContext(), R.raw.music_break4);
				musicPlayers[6] =  MediaPlayer.create(getApplicationContext(), R.raw.newcrowdrep);
				musicPlayers[7] =  MediaPlayer.create(getApplicationContext(), R.raw.players_coming_on_ice);
				musicPlayers[8] =  MediaPlayer.create(getApplicationContext(), R.raw.newcrowdgoal);
				musicPlayers[9] =  MediaPlayer.create(getApplicationContext(), R.raw.newcrowdoh);
				musicPlayers[10] = MediaPlayer.create(getApplicationContext(), R.raw.newcrowdclap);
				musicPlayers[11] = MediaPlayer.create(getApplicationContext(), R.raw.newcrowdsing);
			}
			catch (Exception e) {
			}
		}
	}
	
	/** Stop sound. */
	public final void stopSound(int theSoundID) {
		// Music IDs stop their MediaPlayer; any other ID is treated as an effect and stops the
		// last stream recorded for it.
		int slot = indexOf(theSoundID);
		if (slot != -1) {
			// A stopped MediaPlayer must be prepared again before start can work, so each branch
			// below re-prepares it right away.
			musicPlayers[slot].stop();
			if (asyncPrepare) {
				try {
					musicPlayers[slot].prepareAsync();
					startOnResume = false;
				} catch (java.lang.IllegalStateException ise) {
					System.err.println("soundStop ise: " + ise.getMessage());
				}
			}
			else {
				try {
					musicPlayers[slot].prepare();
				} catch (java.io.IOException ioe) {
				 	System.err.println("soundStop ioe: " + ioe.getMessage());
				} catch (java.lang.IllegalStateException ise) {
					System.err.println("soundStop ise: " + ise.getMessage());
				}
			}
		} else {
			// Each effect has four ints; for example, ID 3 reads slots 12 to 15.
			int index = theSoundID * 4;   // offset into soundSlots[]
			if (soundPool != null && theSoundID >= 0 && theSoundID < N_SOUNDS && DemoActivity.soundSlots[index + 0] >= 0) {
				soundPool.stop(DemoActivity.soundSlots[index + 1]);
			}
		}
	}
	
	/** Start sound. */
	public final void playSound(int theSoundID, int theVolume) {
		// Routes the ID the same way as stopSound. Music always restarts from position 0 and
		// loops. An effect starts a new pool stream, and its stream ID replaces the one stored in
		// slot [1].
		int slot = indexOf(theSoundID);
		// Makes the hardware volume keys adjust the music stream that both players use.
		setVolumeControlStream (AudioManager.STREAM_MUSIC);
		if (slot != -1) {
			if (musicPlayers[slot] != null) {
				setVolume(theSoundID, theVolume);
				musicPlayers[slot].seekTo(0);
				musicPlayers[slot].setLooping(true);
				if (asyncPrepare) {
					if (startOnResume) {
						musicPlayers[slot].start();
					}
				} else {
					musicPlayers[slot].start();
				}
			}
		} else {	
			int index = theSoundID * 4;   // offset into soundSlots[]
			if (soundPool != null && theSoundID >= 0 && theSoundID < N_SOUNDS && DemoActivity.soundSlots[index + 0] >= 0) {
				audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
				// Effect volume is scaled by the current music-stream level; for example, level 10
				// of 15 with theVolume 60 gives 10/15 × 60 / 100 = 0.4.
				float volumeCur = (float)audioManager.getStreamVolume(AudioManager.STREAM_MUSIC) / (float)audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
				float volume = volumeCur * theVolume / 100;
				// (int soundID, float leftVolume, float rightVolume, int priority, int loop, float rate)
				DemoActivity.soundSlots[index + 1] = soundPool.play(DemoActivity.soundSlots[index + 0], volume, volume, 1, DemoActivity.soundSlots[index + 3], 1.0f);
			}
		}
		
	}	
	

	/** Open URL. */
	public final void openUrl(String theUrl){
		// Any failure, such as no app able to view the URI, is ignored without feedback.
		try{
	    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(theUrl)));
		}catch(Exception e){
			
		}
	}

	/**
	 * The duration is in milliseconds, and any error from the vibrator service is ignored.
	 */
	public final void vibrate(int duration){
		Vibrator vibrator = (Vibrator) getSystemService(VIBRATOR_SERVICE);
        if (vibrator != null) {
            try {
            	vibrator.vibrate(duration);
            } catch (Throwable t) {
            }
        }
	}
	
	/** Stop all sounds. */
	public final void stopAll() {
		if (soundPool != null) {
			for (int i = 0; i < N_SOUNDS; ++i) {
				// Only streams that are loaded and were played are stopped, and their stream ID is
				// cleared to 0 so pauseAll and resumeAll skip them.
				if (soundSlots[i*4+0] >= 0 && soundSlots[i*4+1] != 0) {
					soundPool.stop(soundSlots[i*4+1]);
					soundSlots[i*4+1] = 0;
				}
			}
		}
		// For each existing player, the music ID is found from its player index so that stopSound
		// can stop it and prepare it again.
		for (int i = 0; i < N_MUSIC; i++) {
			if (musicPlayers[i] != null) {
				int musicID = -1;
				for (int j = 0; j < N_MUSIC; j++) {
					if (soundKeys[j*2+1] == i) {
						musicID = soundKeys[j * 2];
						break;
					}
				}
				this.stopSound(musicID);
			}
		}
	}	
	
	/** Set volume for specified sound. */
	public final void setVolume(int theSoundID, int theVolume) {
		// Music volume depends only on theVolume. Effect volume is scaled by the system music
		// level, as in playSound, and changes only the last stream started for that effect.
		int slot = indexOf(theSoundID);
		if (slot != -1) {
			audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
			audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
			if (musicPlayers[slot] != null) {
				// For example, 150 becomes 1.5 and is clamped to 1.0, while 40 gives 0.4 for both
				// channels.
				float f = theVolume / 100.0f;
				if (f > 1.0f) f = 1.0f;
				musicPlayers[slot].setVolume(f, f);
			}
		} else {
			int index = theSoundID * 4;   // offset into soundSlots[]
			if (soundPool != null && theSoundID >= 0 && theSoundID < N_SOUNDS && DemoActivity.soundSlots[index + 0] >= 0) {
				audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
				float volumeCur = (float)audioManager.getStreamVolume(AudioManager.STREAM_MUSIC) / (float)audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
				float volume = volumeCur * theVolume / 100;
				soundPool.setVolume(DemoActivity.soundSlots[index + 1], volume, volume);
			}
		}
	}
	
	/** Pause all sounds. */
	public final void pauseAll() {
		// Resetting the counter here makes resumeAll wait for its second call after this pause.
		resumeCount = 0;
		if (soundPool != null) {
			for (int i = 0; i < N_SOUNDS; ++i) {
				if (soundSlots[i*4+0] >= 0 && soundSlots[i*4+1] != 0) {
					soundPool.pause(soundSlots[i*4+1]);
				}
			}
		}
		for (int i = 0; i < N_MUSIC; i++) {
			if (musicPlayers[i] != null) {
				if (musicPlayers[i].isPlaying()) {
					musicPlayers[i].pause();
					pausedSounds[i] = true;
				} else {
					pausedSounds[i] = false;
				}
			}
		}
	}

	/** Resume all sounds. */
	public final void resumeAll() {
		// For example, pauseAll, then resumeAll (count 1, nothing happens), then resumeAll (count
		// 2, streams and paused music restart); a later call resumes pool streams again but finds
		// no music flags set.
		resumeCount++;
		if (resumeCount >= 2) {
			if (soundPool != null) {
				for (int i = 0; i < N_SOUNDS; ++i) {
					if (soundSlots[i*4+0] >= 0 && soundSlots[i*4+1] != 0) {
						soundPool.resume(soundSlots[i*4+1]);
					}
				}
			}
			for (int i = 0; i < N_MUSIC; i++) {
				if (musicPlayers[i] != null && pausedSounds[i]) {
					musicPlayers[i].start();
				}
				pausedSounds[i] = false;
			}
		}
	}

	/** Return application version name from manifest, or null on exception. */
	public final String getVersionName() {
		// The lookup uses the Java package of this class as the app package name, and any failure
		// returns null.
		String versionName = null;
		try {
			PackageInfo pi = getPackageManager().getPackageInfo(this.getClass().getPackage().getName(), PackageManager.GET_META_DATA);
			versionName = pi.versionName;
		} catch (Exception e) {
		}
		return versionName;
	}	

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		
		Toast.makeText(this, "Released by demo_user", Toast.LENGTH_LONG).show();
		// Set before super.onCreate so the volume keys control the music stream from the start.
		setVolumeControlStream (AudioManager.STREAM_MUSIC);
		super.onCreate(savedInstanceState);
		// Keeps the screen on and forces full brightness while this window is shown.
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		
		WindowManager.LayoutParams lp = getWindow().getAttributes();
		lp.screenBrightness = WindowManager.LayoutParams.BRIGHTNESS_OVERRIDE_FULL;
		getWindow().setAttributes(lp);
		
        started = true;
		
		// config 1: hardware keyboard
		if (getResources().getConfiguration().keyboard == Configuration.KEYBOARD_QWERTY) {
			nativeProjectCfg(1,1);
		} else {
			nativeProjectCfg(1,0);
		}
		
		// config 4: trackball
		if (getResources().getConfiguration().navigation == Configuration.NAVIGATION_TRACKBALL) {
			nativeProjectCfg(4,1);
		} else {
			nativeProjectCfg(4,0);
		}
		
		// config 6 and 7: ip address and netmask
		WifiManager wifi = (WifiManager) getSystemService(Context.WIFI_SERVICE);
        // DhcpInfo gives the address and netmask as packed ints, and they are passed on unchanged;
        // without a DHCP lease configs 6 and 7 are not sent.
        DhcpInfo d = wifi.getDhcpInfo();
        if(d != null){
        	nativeProjectCfg(6,d.ipAddress);
        	nativeProjectCfg(7,d.netmask);
        }

		// The view's constructor creates the renderer and calls nativeProjectOneTimeInit, so CPU
		// configs 2 and 3 from logDeviceInfo below are sent after that init.
		surfaceView = new DemoGLSurfaceView(this);
		setContentView(surfaceView);
		
		logDeviceInfo();

		// Gives the renderer its reference back to this activity.
		surfaceView.setActivity(this);

		// set the private file system
		setFileSystem("packres.png");
	}
	
	@Override
    public void onUserInteraction()
    {
        System.out.println("Interaction");
    }
	
	@Override
	protected void onDestroy() {
		super.onDestroy();

		// The renderer saves state and exits before sound teardown, and all music is stopped
		// before the players are released.
		surfaceView.renderer.saveState();
		surfaceView.renderer.exit();
	        
		// clean up sound & music
		stopAll();
		// Each sample is unloaded and marked -1 before the pool is released. With the pool and
		// players nulled, a later loadSounds rebuilds everything.
		if (soundPool != null) {
			for (int i = 0; i < N_SOUNDS; ++i) {
				if (soundSlots[i*4+0] >= 0) {
					soundPool.unload(soundSlots[i*4+0]);
					soundSlots[i*4+0] = -1;
				}
			}
			soundPool.release();
			soundPool = null;
		}
		for (int i = 0; i < N_MUSIC; i++) {
			if (musicPlayers[i] != null) {
				musicPlayers[i].release();
				musicPlayers[i] = null;
			}
		}
		
	}

	@Override
	protected void onPause() {
		super.onPause();
		// The GL view pauses first, then the renderer is flagged paused, saves its state and
		// pauses the app, and then the audio is paused.
		surfaceView.onPause();
		surfaceView.renderer.paused = true;
		surfaceView.renderer.saveState();
		surfaceView.renderer.pauseApp();
		pauseAll();
	}

	@Override
	protected void onRestart() {
		super.onRestart();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Only the view and renderer resume here; audio waits for resumeAll.
		surfaceView.onResume();
		surfaceView.renderer.resumeApp();
	}

	@Override
	protected void onStart() {
		setVolumeControlStream (AudioManager.STREAM_MUSIC);
		super.onStart();		
	}

	@Override
	protected void onStop() {
		super.onStop();
		// State is saved again when the activity is no longer visible.
		surfaceView.renderer.saveState();
	}


	
    static {
        // Runs once when the class loads, before any instance exists, so the tables are ready for
        // loadSounds and the play paths.
        soundKeys = new int[N_MUSIC*2];
        soundSlots = new int[N_SOUNDS*4];
        pausedSounds = new boolean[N_MUSIC];
        soundKeys[0*2+0] = 99;
        soundKeys[1*2+0] = 100;
        soundKeys[2*2+0] = 101;
        soundKeys[3*2+0] = 102;
        soundKeys[4*2+0] = 103;
        soundKeys[5*2+0] = 104;
        soundKeys[6*2+0] = 105;
        soundKeys[7*2+0] = 106;
        soundKeys[8*2+0] = 107;
        soundKeys[9*2+0] = 108;
        soundKeys[10*2+0] = 109;
        soundKeys[11*2+0] = 110;
        // Pairs the music IDs with player indexes in order; for example, ID 99 maps to player 0
        // (theme) and ID 110 to player 11.
        for (int i = 0; i < N_MUSIC; i++)
            soundKeys[i*2+1] = i;

        for (int i = 0; i < N_SOUNDS; i++)
            soundSlots[i*4+0] = -1;
        soundSlots[0*4+2] = R.raw.puck_hit1;
        soundSlots[1*4+2] = R.raw.puck_hit2;
        soundSlots[2*4+2] = R.raw.puck_hit3;
        soundSlots[3*4+2] = R.raw.puck_drop;
        soundSlots[4*4+2] = R.raw.puck_hitting_post;
        soundSlots[5*4+2] = R.raw.puck_on_boards;
        soundSlots[6*4+2] = R.raw.puck_on_glass;
        soundSlots[7*4+2] = R.raw.stick_hitting_stick;
        soundSlots[8*4+2] = R.raw.player_falling_on_ice;
        soundSlots[9*4+2] = R.raw.goal_scored_1;
        soundSlots[10*4+2] = R.raw.end_of_period;
        soundSlots[11*4+2] = R.raw.penaltywhistle;
        soundSlots[12*4+2] = R.raw.skate_on_ice1;
        soundSlots[13*4+2] = R.raw.skate_on_ice2;
        soundSlots[14*4+2] = R.raw.skate_on_ice3;
        soundSlots[15*4+2] = R.raw.skate_on_ice4;
        soundSlots[16*4+2] = R.raw.skate_on_ice5;
        soundSlots[17*4+2] = R.raw.hit_block;
        soundSlots[18*4+2] = R.raw.opponent_being_hit;
        soundSlots[19*4+2] = R.raw.you_being_hit;
	}
}
