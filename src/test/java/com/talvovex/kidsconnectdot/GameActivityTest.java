/*
 * Drives GameActivity under Robolectric. start builds and sets up the activity, runs the pending
 * main-looper work and keeps the game view. touch and tap send MotionEvents at a dot's stored
 * coordinates, click picks a menu item by its title, and draw runs onDraw on a recording canvas
 * that lists lines, selected dots and labels in call order. The tests cover loading the saved
 * picture, joining dots by taps or drags, the menu toggles, hints, and keeping the picture index
 * after the activity is destroyed.
 */
package com.talvovex.kidsconnectdot;

import static android.view.MotionEvent.ACTION_DOWN;
import static android.view.MotionEvent.ACTION_MOVE;
import static android.view.MotionEvent.ACTION_UP;
import static java.util.concurrent.TimeUnit.MILLISECONDS;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.Looper;
import android.view.Menu;
import android.view.MotionEvent;
import com.talvovex.common.SoundManager;
import java.util.ArrayList;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class GameActivityTest {
	private ActivityController<GameActivity> controller;
	private KidsConnectPS game;

	private void start() {
		controller = Robolectric.buildActivity(GameActivity.class).setup();
		// Idling the main looper runs the tasks posted during setup before any test reads the
		// view's size or dot positions.
		shadowOf(Looper.getMainLooper()).idle();
		game = controller.get().game;
	}

	private void click(String title) {
		Menu menu = shadowOf(controller.get()).getOptionsMenu();
		for (int i = 0; i < menu.size(); i++) {
			// Every item with a matching title is performed, not only the first; flag 0 requests
			// no special behaviour.
			if (menu.getItem(i).getTitle().equals(title)) {
				menu.performIdentifierAction(menu.getItem(i).getItemId(), 0);
			}
		}
	}

	private void touch(int action, int dot) {
		// Down time and event time are both 0 and meta state is 0, so an event differs only by its
		// action and position.
		game.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, game.dots_x[dot], game.dots_y[dot], 0));
	}

	private void tap(int dot) {
		touch(ACTION_DOWN, dot);
		touch(ACTION_UP, dot);
	}

	private void idle(long millis) {
		ShadowLooper.idleMainLooper(millis, MILLISECONDS);
	}

	private boolean played(int sound) {
		return shadowOf(SoundManager.soundPool).wasResourcePlayed(sound);
	}

	/** What onDraw shows: "line" a line, "selected" a dot in the selected colour, then the labels. */
	private List<String> draw() {
		List<String> drawn = new ArrayList<>();
		// This anonymous Canvas records calls in place of drawing them, and its bitmap matches the
		// view's size so onDraw sees real dimensions.
		game.onDraw(new Canvas(Bitmap.createBitmap(game.getWidth(), game.getHeight(), Bitmap.Config.ARGB_8888)) {
			@Override
			public void drawLine(float x0, float y0, float x1, float y1, Paint paint) {
				drawn.add("line");
			}

			@Override
			public void drawCircle(float x, float y, float radius, Paint paint) {
				// The paint is compared by identity, so only circles drawn with the view's own
				// selectedPaint object are counted and dots in other colours leave no entry.
				if (paint == game.selectedPaint) drawn.add("selected");
			}

			@Override
			public void drawText(String text, float x, float y, Paint paint) {
				drawn.add(text);
			}
		});
		return drawn;
	}

	private void assertRevealed() {
		// This advances the looper by two seconds and then expects the picture to be fully opaque
		// and the line paint fully transparent.
		idle(2000);
		assertEquals(255, game.imagePaint.getAlpha());
		assertEquals(0, game.linePaint.getAlpha());
	}

	@Test
	public void opensOnTheSavedPictureWithNumberedDots() {
		// The key is written before start so that the view opens on picture 4 instead of 0.
		RuntimeEnvironment.getApplication().getSharedPreferences("Save options", Context.MODE_PRIVATE)
				.edit().putInt("last_image", 4).commit();
		start();
		assertEquals(4, game.index);
		assertEquals(controller.get().layout.getWidth(), game.getWidth());
		assertTrue(controller.get().layout.getBackground() != null);
		for (int i = 0; i < 3; i++) {
			assertTrue(game.bound.contains(game.dots_x[i], game.dots_y[i]));
		}
		assertEquals(List.of("1", "2", "3"), draw());
	}

	@Test
	public void tapsInOrderJoinTheDotsAndRevealThePicture() {
		start();
		tap(0);
		// Dot 2 is tapped out of order, and the expected draw shows only one line and two selected
		// dots, so the wrong tap adds nothing.
		tap(2);
		tap(1);
		assertEquals(List.of("line", "selected", "selected", "1", "2", "3"), draw());
		// Dot 2 is now next in order, so this tap completes the picture, and sound53 is expected
		// on completion.
		tap(2);
		assertRevealed();
		assertTrue(played(R.raw.sound53));
	}

	@Test
	public void dragInDrawModeReachesTheDots() {
		start();
		click("Touch / Draw");
		for (int i = 0; i < 3; i++) {
			// No ACTION_DOWN is sent here: in draw mode, moves over each dot in turn followed by a
			// release on the last dot are enough to reveal the picture.
			touch(ACTION_MOVE, i);
		}
		touch(ACTION_UP, 2);
		assertRevealed();
	}

	@Test
	public void previousAndNextWrapBetweenFirstAndLast() {
		start();
		click("Previous");
		assertEquals(111, game.index);
		click("Next");
		assertEquals(0, game.index);
	}

	@Test
	public void startAgainClearsTheJoinedDots() {
		start();
		tap(0);
		tap(1);
		click("Start again");
		// A value of -1 means that no dot has been joined.
		assertEquals(-1, game.current_dot);
	}

	@Test
	public void letterModeLabelsAndSoundsLetters() {
		start();
		click("Numbers / Letters");
		tap(0);
		// In letter mode the first dot plays sound27, while in number mode it plays sound1.
		assertTrue(played(R.raw.sound27));
		assertFalse(played(R.raw.sound1));
		assertEquals(List.of("selected", "A", "B", "C"), draw());
	}

	@Test
	public void soundOffPlaysNothing() {
		start();
		click("Sound on / off");
		tap(0);
		assertFalse(played(R.raw.sound1));
	}

	@Test
	public void hintBlinksTheNextDotAfterOneSecondUnlessOff() throws InterruptedException {
		start();
		Thread.sleep(1000); // the view times the wait by the wall clock
		idle(600); // blink steps from -5 to 1
		assertTrue(draw().contains("selected"));
		click("Hints on / off");
		// With hints switched off, 200 ms of looper time is enough for no dot to be drawn in the
		// selected colour.
		idle(200);
		assertFalse(draw().contains("selected"));
	}

	@Test
	public void leavingKeepsThePicture() {
		start();
		click("Next");
		// The activity is taken through the full lifecycle so that onDestroy runs, and the second
		// start must then read back index 1.
		controller.pause().stop().destroy();
		start();
		assertEquals(1, game.index);
	}
}
