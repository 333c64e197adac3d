/*
 * Plays short sounds through a SoundPool and background music through a MediaPlayer, all held in
 * static state shared across the process. initSounds must run before any load or play; the Context
 * constructor calls it. Sounds are addressed by index: load gives the next index to a resource id
 * and keeps the SoundPool sample id in soundIds, and play and stop map a resource id back to its
 * index. streamIds keeps the last stream started for each index so that stopSound and changeRate
 * can reach it.
 */
package com.sytetra.android.FacyCam;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.SoundPool;

import java.util.ArrayList;
import java.util.HashMap;

public class SoundEffects {
	private static SoundPool soundPool;
	/**
	 * Maps a sound index to the sample id returned by SoundPool.load.
	 */
	private static HashMap soundIds;
	private static SoundEffects instance;
	/**
	 * 30 slots, matching the pool's stream limit; an index outside 0 to 29 throws.
	 */
	private static int[] streamIds = new int[30];
	private static Context context;
	private static MediaPlayer music;
	private static AudioManager audioManager;

	/** Raw resource ids in load order; a sound's index is its place here. */
	private final ArrayList resIds = new ArrayList();

	/**
	 * Registers itself as the singleton without initialising the pool.
	 */
	private SoundEffects() {
		instance = this;
	}

	/**
	 * Replaces the singleton and creates a fresh pool and sample map, so earlier indices no longer
	 * resolve.
	 */
	public SoundEffects(Context theContext) {
		this();
		initSounds(theContext, true, true);
	}

	public void load(int resId) {
		// The index is the list size before adding, so the first sound gets 0; loading the same id
		// twice yields two indices, and play uses the first.
		addSound(resIds.size(), resId);
		resIds.add(resId);
	}

	public void play(int resId, float playbackRate) {
		// An id that was never loaded gives index -1, and playSound catches and prints the
		// resulting exception.
		playSound(resIds.indexOf(resId), playbackRate);
	}

	public void stop(int resId) {
		stopSound(resIds.indexOf(resId));
	}

	public void release() {
		cleanUp();
	}

	public static void addSound(int soundIndex, int resId) {
		soundIds.put(soundIndex, soundPool.load(context, resId, 1));
	}

	public static void changeRate(int streamIndex, float rate) {
		soundPool.setRate(streamIds[streamIndex], rate);
	}

	/**
	 * soundPool is null afterwards, so initSounds must run again before any further load or play.
	 */
	public static void cleanUp() {
		try {
			soundPool.release();
			soundPool = null;
			SoundEffects.soundIds.clear();
			audioManager.unloadSoundEffects();
			instance = null;
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	public static synchronized SoundEffects getInstance() {
		if (instance == null) {
			instance = new SoundEffects();
		}
		return instance;
	}

	public static void initSounds(Context theContext, boolean playSFX,
			boolean enableMusic) {
		context = theContext;
		sfxEnabled = playSFX;
		musicEnabled = enableMusic;

		// Up to 30 simultaneous streams on the music stream, with source quality 0.
		soundPool = new SoundPool(30, AudioManager.STREAM_MUSIC, 0);
		soundIds = new HashMap();
		audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
	}

	public static void pauseSFX() {
		try {
			if (soundPool != null)
				soundPool.autoPause();
			if (music != null)
				if (music.isPlaying())
					music.pause();
		} catch (Exception ex) {
			ex.printStackTrace();
		}

	}

	public static void playMusic(boolean loop) {
		// setMusic must have supplied a player first.
		if (music == null || musicEnabled == false)
			return;
		// The current stream volume index is passed as the MediaPlayer gain.
		float streamVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
		music.setLooping(loop);
		music.setVolume(streamVolume,streamVolume);
		music.start();
	}

	public static void playSound(int soundIndex, float playbackRate) {
		if (sfxEnabled == false)
			return;
		try { 
			float maxVolume = audioManager.getStreamMaxVolume (AudioManager.STREAM_MUSIC);
			float currentVolume = audioManager.getStreamVolume (AudioManager.STREAM_MUSIC);
			// Half the current-to-max ratio: current 10 with max 15 gives 0.5·10/15 ≈ 0.33.
			float volume = (float)(0.5 * currentVolume / maxVolume);
			// Loop 0 plays once at priority 1; the stream id is kept so the sound can be stopped
			// or re-rated.
			streamIds[soundIndex] = soundPool.play((Integer) soundIds.get(soundIndex), volume, volume, 1, 0, playbackRate);
		}
		catch(Exception ex){
			ex.printStackTrace();
		}
	}

	public static void playSoundLoop(int soundIndex, float playbackRate) {
		if (sfxEnabled == false)
			return;
		try { 
			float maxVolume = audioManager.getStreamMaxVolume (AudioManager.STREAM_MUSIC);
			float currentVolume = audioManager.getStreamVolume (AudioManager.STREAM_MUSIC);
			float volume = (float)(0.5 * currentVolume / maxVolume);
			// Loop -1 repeats until stopSound is called.
			streamIds[soundIndex] = soundPool.play((Integer) soundIds.get(soundIndex), volume, volume, 1, -1, playbackRate);
		}
		catch(Exception ex){
			ex.printStackTrace();
		}
	}

	public static void resumeSFX() {
		try {
			if (soundPool != null)
				soundPool.autoResume();
			// Music restarts whenever it is enabled, even if it was not playing before pauseSFX.
			if (music != null)
				if (musicEnabled)
					music.start();
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	public static void setMusic(int resId) {
		if (music != null)
			music.release();
		// Any previous player has been released above.
		music = MediaPlayer.create(context, resId);
	}

	public static void stopMusic() {
		if (music == null)
			return;
		try {
			music.stop(); 
		}catch(Exception ex){
			// do nothing
		}
		// The player is released after stopping, so setMusic must be called again before playMusic.
		music.release();
		music = null;
	}

	public static void stopSound(int soundIndex) {
		soundPool.stop(streamIds[soundIndex]);
	}

	/**
	 * Read by playMusic and playSound, and overwritten by initSounds.
	 */
	public static boolean musicEnabled = true;
	public static boolean sfxEnabled = true;
}
