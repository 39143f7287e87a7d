/*
 * Hosts the connect-the-dots game view from the main layout, loads sounds when created, and turns
 * options-menu picks into changes on that view. Each menu item's id is its index in MENU_TITLES,
 * so the switch in onOptionsItemSelected depends on that array keeping its order. After any pick
 * the view is invalidated so that it redraws with the new state.
 */
package com.talvovex.kidsconnectdot;

import android.app.Activity;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import com.talvovex.common.SoundManager;

public class GameActivity extends Activity {
	/**
	 * The position of a title is both its item id and its menu order, so "Next" is 0 and "Touch /
	 * Draw" is 6; reordering or inserting a title moves it onto a different case.
	 */
	private static final String[] MENU_TITLES = new String[] { "Next",
			"Previous", "Start again", "Numbers / Letters", "Sound on / off",
			"Hints on / off", "Touch / Draw" };
	public View layout;
	public boolean loading_done;
	KidsConnectPS game;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main);
		layout = findViewById(R.id.layout);
		game = findViewById(R.id.game);
		SoundManager.loadSounds(this);
		// This is set only after loadSounds returns, so a true value means the sound pool has been
		// built.
		loading_done = true;
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		for (int i = 0; i < MENU_TITLES.length; i++) {
			menu.add(0, i, i, MENU_TITLES[i]);
		}
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case 0:
			// The argument is the step through the pictures; the tests show that -1 from picture 0
			// wraps to 111 and that +1 from there returns to 0.
			game.startNewGame(1);
			break;
		case 1:
			game.startNewGame(-1);
			break;
		case 2:
			game.reset();
			break;
		case 3:
			game.text_mode = !game.text_mode;
			break;
		case 4:
			game.sound_mode = !game.sound_mode;
			break;
		case 5:
			game.hint_mode = !game.hint_mode;
			game.getHint();
			break;
		case 6:
			// isDrawing becomes play_mode only in reset()
			game.isDrawing = !game.isDrawing;
			game.reset();
			break;
		}
		game.invalidate();
		return true;
	}

	@Override
	protected void onDestroy() {
		// saves the picture, so the next start opens on it
		game.cleanUp();
		super.onDestroy();
	}
}
