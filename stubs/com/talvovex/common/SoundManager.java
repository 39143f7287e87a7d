/*
 * Stand-in for SoundManager of com.talvovex.common, the maker's common library, which can't be
 * had here. It plays the game's raw sounds sound1 ... sound53 through a SoundPool.
 */
package com.talvovex.common;

import android.content.Context;
import android.media.SoundPool;
import android.util.SparseIntArray;

public class SoundManager {
	public static SoundPool soundPool;
	private static final SparseIntArray sounds = new SparseIntArray();

	// Loads every raw resource named sound1, sound2, ... until one is missing.
	public static void loadSounds(Context context) {
		soundPool = new SoundPool.Builder().setMaxStreams(4).build();
		int id = 1, res;
		while ((res = context.getResources().getIdentifier("sound" + id, "raw",
				context.getPackageName())) != 0) {
			sounds.put(id++, soundPool.load(context, res, 1));
		}
	}

	public static void playSound(int id) {
		soundPool.play(sounds.get(id), 1, 1, 1, 0, 1);
	}
}
