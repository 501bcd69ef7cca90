/*
 * Loads the game's sounds and checks effect volumes, music playback, pause, resume and stop. It
 * reads the activity's private sound pool, music players and slot table by reflection.
 */
package com.elritia.hockeynations2011gen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.SoundPool;

import org.junit.Test;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSoundPool;
import org.robolectric.util.ReflectionHelpers;

public class SoundTest extends GameHost {
	@Test
	public void effectsAndMusicPlayPauseResumeAndStop() {
		// the host's part: media info for each source, and the music stream at 5 of 15
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
		activity.getSystemService(AudioManager.class).setStreamVolume(AudioManager.STREAM_MUSIC, 5, 0);
		renderer.javaLoadSound();
		ShadowSoundPool pool = shadowOf((SoundPool) ReflectionHelpers.getField(activity, "soundPool"));
		MediaPlayer[] music = ReflectionHelpers.getField(activity, "musicPlayers");
		int[] slots = ReflectionHelpers.getStaticField(DemoActivity.class, "soundSlots");

		// Effects combine their volume with the stream level: 60 of 100 times 5 of 15 gives 0.6 ×
		// 1/3 = 0.2 for each of the 20.
		for (int i = 0; i < 20; i++) {
			renderer.javaPlaySound(i, 60, 0, 0);
			// Four ints per sound, and entry i*4+2 is the resource id that the pool recorded the
			// playback under.
			assertEquals(0.2f, pool.getResourcePlaybacks(slots[i * 4 + 2]).get(0).leftVolume, 0.001f);
		}

		// Music takes its volume as a plain percentage, without the stream level: 40 gives 0.4,
		// and 150 is capped at 1.0.
		renderer.javaPlaySound(99, 40, 0, 0);
		assertTrue(music[0].isPlaying());
		assertTrue(music[0].isLooping());
		assertEquals(0.4f, shadowOf(music[0]).getLeftVolume(), 0.001f);
		renderer.javaSoundVol(99, 150);
		assertEquals(1.0f, shadowOf(music[0]).getLeftVolume(), 0f);

		renderer.javaSoundPause();
		assertFalse(music[0].isPlaying());
		// One resume after the pause leaves the music stopped. Only the second restarts it, and
		// only on the player that had been playing.
		renderer.javaSoundResume();
		assertFalse(music[0].isPlaying());
		renderer.javaSoundResume();
		assertTrue(music[0].isPlaying());
		assertFalse(music[1].isPlaying());

		renderer.javaSoundStopAll();
		for (MediaPlayer player : music)
			assertFalse(player.isPlaying());
	}
}
