/*
 * A connect-the-dots game view: it loads numbered dot outlines from resources, fits them to the
 * screen, and lets the child touch the dots in order, or trace over them in draw mode.
 * Construction only sets up paints and resource ids; the first onSizeChanged starts a game,
 * because the offscreen trail bitmap and the scaling need the view size. Touches move current_dot,
 * and onDraw reads it to colour dots and draw lines. Two Handlers run 100 ms loops: HintHandler
 * blinks the next dot while the child is idle, and DelayHandler steps the reveal of the picture
 * once the outline is done. cleanUp saves the image index and nulls the state, after which the
 * view can't draw.
 */
package com.talvovex.kidsconnectdot;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.talvovex.common.SoundManager;

public class KidsConnectPS extends View {
	/**
	 * Values for play_mode and isDrawing: play_mode true means tap dot to dot, false means trace
	 * with the finger.
	 */
	public static final boolean DRAW_MODE = false;
	public static final boolean TOUCH_MODE = true;
	/**
	 * Resources image1 to image112 are looked up, each as a drawable and as an int array of dot
	 * coordinates.
	 */
	private static final int TOTAL_IMAGES = 112;
	/**
	 * Milliseconds the finger must stay up before the next dot starts blinking.
	 */
	private static final int WAIT_TO_HINT = 1000;
	private static final int[] bg_ids = new int[] { R.drawable.bg_blue,
			R.drawable.bg_green, R.drawable.bg_orange, R.drawable.bg_pink,
			R.drawable.bg_red, R.drawable.bg_violet, R.drawable.bg_yellow };
	private static final String LAST_IMAGE = "last_image";
	private static final String GRAPHICS_NAME = "image";
	public static final int FADE_STEP = 10;

	public static final int CIRCLE_COLOR = 0xff3300ff,TEXT_COLOR = 0xffffffff,SELECTED_COLOR = 0xffff3300;
	/**
	 * Both stay 0 until onSizeChanged sets them from the view width.
	 */
	public int TOUCH_RANGE, CIRCLE_RADIUS;

	Paint circlePaint, drawPaint, textPaint, imagePaint, selectedPaint,linePaint;
	float[] dots_x, dots_y;
	float width, height;
	Context mContext;
	Resources res;
	GameActivity activity;
	private int[] image_ids, array_ids;
	RectF bound = new RectF();
	int index;
	Bitmap image;
	private Bitmap image_to_draw;
	private Canvas draw_canvas;
	/**
	 * True from a completed outline until the next new game; summonImage does nothing while it is
	 * false.
	 */
	private boolean summon;
	/**
	 * Step counter of the reveal sequence run by summonImage.
	 */
	private int count;
	/**
	 * Hint phase: -5 or 0 means no blink, and odd positive values draw the next dot in the
	 * selected colour, so it toggles every 100 ms tick.
	 */
	private int blink;
	private SharedPreferences preferences;
	/**
	 * -1 while a finger is down, 0 after reset, otherwise the time the finger was lifted;
	 * showTheHint only runs when it is positive.
	 */
	private long time_released;
	DelayHandler delayHandler;
	HintHandler hintHandler;
	float x_mouse, y_mouse;
	/**
	 * Index of the last dot reached: -1 before the first, the last index when all are reached, and
	 * dots_x.length once the shape is closed.
	 */
	int current_dot;
	public boolean hint_mode;
	public boolean text_mode;
	public boolean sound_mode;
	public boolean play_mode;
	public boolean loading_done;
	private float screenDensity;

	public boolean isDrawing = true;

	public KidsConnectPS(Context context, AttributeSet attrs) {
		super(context, attrs);
		setFocusable(true);
		setFocusableInTouchMode(true);
		initGame(context);
	}

	public KidsConnectPS(Context context) {
		super(context);
		setFocusable(true);
		setFocusableInTouchMode(true);
		initGame(context);
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		width = w;
		height = h;
		// For example, a 480 px wide view gives a radius and hit range of 16. The stroke is set
		// again here because CIRCLE_RADIUS was still 0 in initGame.
		CIRCLE_RADIUS = w / 30;
		TOUCH_RANGE = CIRCLE_RADIUS;
		textPaint.setTextSize(CIRCLE_RADIUS);

		linePaint.setStrokeWidth(CIRCLE_RADIUS);
		startNewGame(0);
		super.onSizeChanged(w, h, oldw, oldh);
	}

	private void initGame(Context context) {
		loading_done = false;
		preferences = context
				.getSharedPreferences("Save options", Context.MODE_PRIVATE);

		// The context must be a GameActivity, since its layout and loading_done are used; any
		// other context throws ClassCastException here.
		activity = (GameActivity) context;

		mContext = context;
		res = context.getResources();
		screenDensity = mContext.getResources().getDisplayMetrics().density;

		// Load the last game
		index = preferences.getInt(LAST_IMAGE, 0);
		image_ids = new int[TOTAL_IMAGES];
		array_ids = new int[TOTAL_IMAGES];
		for (int i = 0; i < TOTAL_IMAGES; i++) {
			image_ids[i] = res.getIdentifier(GRAPHICS_NAME + (i + 1),
					"drawable", mContext.getPackageName());
			array_ids[i] = res.getIdentifier(GRAPHICS_NAME + (i + 1), "array",
					mContext.getPackageName());
		}
		delayHandler = new DelayHandler();
		hintHandler = new HintHandler();

		// Paint
		circlePaint = new Paint();
		circlePaint.setColor(CIRCLE_COLOR);
		circlePaint.setAntiAlias(true);

		textPaint = new Paint();
		textPaint.setColor(TEXT_COLOR);
		textPaint.setAntiAlias(true);

		selectedPaint = new Paint();
		selectedPaint.setColor(SELECTED_COLOR);
		selectedPaint.setAntiAlias(true);

		linePaint = new Paint();
		linePaint.setColor(SELECTED_COLOR);
		linePaint.setStrokeWidth(CIRCLE_RADIUS);
		linePaint.setAntiAlias(true);

		imagePaint = new Paint();
		imagePaint.setFilterBitmap(true);
		imagePaint.setAlpha(0);
		drawPaint = new Paint();
		drawPaint.setFilterBitmap(true);
		play_mode = TOUCH_MODE;
		sound_mode = true;
		text_mode = true;
		isDrawing = DRAW_MODE;
		hint_mode = true;
		count = 0;
		blink = -5;

	}

	public void startNewGame(int add) {
		summon = false;
		// The trail bitmap is only made once, at the view size of the first call, and is then
		// reused by each new game.
		if (image_to_draw == null) {
			image_to_draw = Bitmap.createBitmap(getWidth(), getHeight(),
					Bitmap.Config.ARGB_8888);
			draw_canvas = new Canvas(image_to_draw);
		}
		int old_index = index;

		// For example, index 111 with add 1 wraps to 0, and index 0 with add -1 wraps to 111.
		index += add;
		if (index >= TOTAL_IMAGES) {
			index = 0;
		}
		if (index < 0) {
			index = TOTAL_IMAGES - 1;
		}
		// add 0 forces a reload of the same image with a new background and start point, as
		// onSizeChanged needs.
		if (index != old_index || add == 0) {

			activity.layout
					.setBackgroundResource(bg_ids[(int) (Math.random() * bg_ids.length)]);
			// tach lay x,y
			assignArray();
			reset();
			image = BitmapFactory.decodeResource(res, image_ids[index]);
			bound = new RectF(0, 0, image.getWidth(), image.getHeight());

			// scale
			float image_width = bound.width();
			float image_height = bound.height();

			// For example, a 480x800 view and a 400x300 image give min(1.2, 2.67) * 0.8 = 0.96, so
			// the bound becomes 384x288, centred at x0 = 48 and y0 = 256.
			float scale = Math.min(getWidth() / image_width, getHeight()
					/ image_height) * 0.8f;

			// dots are scaled by the screen density too, the image bound only by scale
			scaleArray(dots_x, screenDensity * scale);
			scaleArray(dots_y, screenDensity * scale);
			scaleRect(bound, scale);

			// translate
			float x0 = (getWidth() - bound.width()) / 2;
			float y0 = (getHeight() - bound.height()) / 2;
			translateRect(bound, x0, y0);
			translateArray(dots_x, x0);
			translateArray(dots_y, y0);
			getHint();
		}

		invalidate();

	}

	private void assignArray() {
		// The array holds all x values, then all y values; for [10,20,30,5,6,7] the dots are
		// (10,5), (20,6), (30,7), and an odd last element is dropped.
		int[] array = res.getIntArray(array_ids[index]);
		int dots_length = array.length / 2;
		dots_x = new float[dots_length];
		dots_y = new float[dots_length];

		float[] temp_dots_x = new float[dots_length];
		float temp_dots_y[] = new float[dots_length];
		for (int i = 0; i < dots_length; i++) {
			temp_dots_x[i] = array[i];
		}
		for (int i = 0; i < dots_length; i++) {
			temp_dots_y[i] = array[i + dots_length];
		}
		// rotate the dots so the sequence starts at a random point
		int start_point = (int) (Math.random() * dots_length);
		for (int i = 0; i < dots_length; i++) {
			// With start_point 1 the x values above become 20, 30, 10, so the modulo wraps the
			// tail back to the front.
			dots_x[i] = temp_dots_x[(start_point + i) % (dots_length)];
			dots_y[i] = temp_dots_y[(start_point + i) % (dots_length)];
		}

	}

	private void scaleRect(RectF rect, float s) {
		rect.left = rect.left * s;
		rect.top = rect.top * s;
		rect.right = rect.right * s;
		rect.bottom = rect.bottom * s;

	}

	private void translateRect(RectF rect, float x_dist, float y_dist) {
		rect.left += x_dist;
		rect.top += y_dist;
		rect.right += x_dist;
		rect.bottom += y_dist;

	}

	private void scaleArray(float[] array, float s) {

		for (int i = 0; i < array.length; i++) {
			array[i] *= s;

		}
	}

	private void translateArray(float[] array, float distance) {

		for (int i = 0; i < array.length; i++) {
			array[i] += distance;

		}
	}

	@Override
	public void onDraw(Canvas canvas) {
		if (!activity.loading_done) {
			return;
		}

		// The trail layer comes first, then the picture, whose alpha starts at 0 and only rises
		// during the reveal, so dots and labels sit on top.
		canvas.drawBitmap(image_to_draw, 0, 0, drawPaint);
		canvas.drawBitmap(image, new Rect(0, 0, image.getWidth(),
				image.getHeight()), bound, imagePaint);

		if (play_mode) {
			connectDot(current_dot, canvas, linePaint);

		}

		// Draw the circle
		for (int i = 0; i < dots_x.length; i++) {
			// Reached dots use the selected colour, the rest the circle colour.
			if (i <= current_dot)

			{
				canvas.drawCircle(dots_x[i], dots_y[i], CIRCLE_RADIUS,
						selectedPaint);
			}

			else {
				canvas.drawCircle(dots_x[i], dots_y[i], CIRCLE_RADIUS,
						circlePaint);
			}
		}
		// The next dot is only hinted while one remains; after the last dot, current_dot + 1 would
		// be out of range.
		if(current_dot<dots_x.length-1)
		{
			if (!hint_mode)
				blink = -5;

			if (blink % 2 != 0 && blink > 0) {
				canvas.drawCircle(dots_x[current_dot + 1],
						dots_y[current_dot + 1], CIRCLE_RADIUS, selectedPaint);
			} else {
				canvas.drawCircle(dots_x[current_dot + 1],
						dots_y[current_dot + 1], CIRCLE_RADIUS, circlePaint);
			}

		}
		// Draw the text
		for (int i = 0; i < dots_x.length; i++) {
			String s;
			float w;

			if (text_mode) {
				s = i + 1 + "";

				w = textPaint.measureText(s);
			}

			else {
				// Letters past Z jump to lower case: i = 26 gives 26 + 'G' = 'a'.
				if (i <= 25)
					s = (char) (i + 'A') + "";
				else
					s = (char) (i + 'G') + "";

				w = textPaint.measureText(s);
			}
			canvas.drawText(s, dots_x[i] - w / 2, dots_y[i] + textPaint.getTextSize()
					/ 4, textPaint);

		}
	}

	private void connectDot(int current, Canvas canvas, Paint paint) {
		// While open, a line joins each pair up to current_dot, and with -1 none is drawn; at
		// dots_x.length the loop stops one short and a last line from dot 0 closes the shape.
		if (current < dots_x.length) {
			for (int i = 0; i < current; i++) {

				canvas.drawLine(dots_x[i], dots_y[i], dots_x[i + 1],
						dots_y[i + 1], paint);
			}
		} else {
			for (int i = 0; i < current - 1; i++) {

				canvas.drawLine(dots_x[i], dots_y[i], dots_x[i + 1],
						dots_y[i + 1], paint);
			}
			// noi diem cuoi cung

			canvas.drawLine(dots_x[0], dots_y[0], dots_x[current - 1],
					dots_y[current - 1], paint);
		}
	}

	private void drawTrail(float x, float y) {

		// Trail marks are drawn into the offscreen bitmap, so they stay until reset erases it.
		draw_canvas.drawCircle(x, y, 5, selectedPaint);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {

		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			// A finger down stops the hint loop, since showTheHint sees no positive time and sets
			// blink to 0.
			time_released = -1;
			blink = 0;
			if (play_mode)

			{
				touchResponse(event.getX(), event.getY());
			}

			break;
		case MotionEvent.ACTION_MOVE:
			// Only draw mode reacts to movement; tap mode advances on each press.
			if (!play_mode) {
				x_mouse = event.getX();
				y_mouse = event.getY();
				drawTrail(x_mouse, y_mouse);
				touchResponse(x_mouse, y_mouse);
				invalidate();
			}
			break;
		case MotionEvent.ACTION_UP:
			// Reaching the last dot, with or without closing the loop, starts the reveal;
			// otherwise lifting the finger restarts the idle timer for the hint.
			if (current_dot == dots_x.length - 1
					|| current_dot == dots_x.length) {
				summon = true;
				summonImage();

			} else {
				getHint();
			}
			break;

		}
		return true;
	}

	private boolean touchIt(float xTouch, float yTouch, float x_pos, float y_pos) {
		// The hit area is a square of side 2 * TOUCH_RANGE around the dot, with edges excluded.
		if (Math.abs(xTouch - x_pos) < TOUCH_RANGE
				&& Math.abs(yTouch - y_pos) < TOUCH_RANGE) {
			return true;
		} else {
			return false;
		}
	}

	private void touchResponse(float xTouch, float yTouch) {
		for (int i = 0; i < dots_x.length; i++) {
			if (touchIt(xTouch, yTouch, dots_x[i], dots_y[i])) {
				int save = current_dot;
				current_dot = i;
				// Only a neighbour of the current dot counts, so the child can step one back as
				// well as forward; from -1 only dot 0 is accepted.
				if (Math.abs(current_dot - save) != 1) {
					current_dot = save;
				} else {
					// Only the first 26 dots have sounds: numbers use ids 1 to 26 and letters ids
					// 27 to 52.
					if (sound_mode && current_dot<26) {
						if (text_mode) {
							SoundManager.playSound(current_dot + 1);
						} else
							SoundManager.playSound(current_dot + 26 + 1);
					}
				}

			
				// Touching dot 0 from the last dot fails the neighbour test, so current_dot is
				// still the last index here and is raised to dots_x.length to close the shape.
				if(current_dot==dots_x.length-1 && i==0 ) current_dot++;
				invalidate();
				break;
			}
		}
	}

	public void getHint() {
		if (hint_mode) {
			time_released = System.currentTimeMillis();
			showTheHint();
		}
	}

	public void reset() {
		count = 0;
		blink = -5;
		resetColor();
		current_dot = -1;
		// Erasing to a fully transparent colour removes the trail of the previous game.
		image_to_draw.eraseColor(0x00ffffff);
		time_released = 0;

		if (isDrawing)
			play_mode = false;

		else
			play_mode = true;
		// The mode is chosen from isDrawing before the hint timer starts again.
		getHint();
		invalidate();

	}

	private void resetColor() {
		circlePaint.setAlpha(255);
		textPaint.setAlpha(255);
		selectedPaint.setAlpha(255);
		linePaint.setAlpha(255);
		drawPaint.setAlpha(255);
		imagePaint.setAlpha(0);
	}

	private void saveLastImage() {
		SharedPreferences.Editor editor = preferences.edit();
		editor.putInt(LAST_IMAGE, index);
		// commit writes synchronously, so the index is stored before the fields below are nulled.
		editor.commit();
	}

	public void cleanUp() {
		saveLastImage();
		// With hint_mode false a pending hint message only sets blink to 0 and does not
		// reschedule.
		hint_mode = false;

		delayHandler = null;
		hintHandler = null;
		dots_x = null;
		dots_y = null;
		circlePaint = null;
		textPaint = null;
		imagePaint = null;
		drawPaint = null;
		selectedPaint = null;
		linePaint = null;
		image = null;
		image_to_draw = null;
		draw_canvas = null;
		bound = null;
	}

	class DelayHandler extends Handler {

		@Override
		public void handleMessage(Message msg) {
			summonImage();
		}

		/**
		 * Removing the pending message first keeps one tick queued at a time.
		 */
		public void sleep(long delayMillis) {
			this.removeMessages(0);
			sendMessageDelayed(obtainMessage(0), delayMillis);
		}
	}

	class HintHandler extends Handler {

		@Override
		public void handleMessage(Message msg) {
			showTheHint();
		}

		public void sleep(long delayMillis) {
			this.removeMessages(0);
			sendMessageDelayed(obtainMessage(0), delayMillis);
		}
	}

	/**
	 * The parameter is the reveal step, not the image index: at step 4 the outline alpha is 155
	 * and the picture's 100, and from step 11 the outline is hidden and the picture is fully
	 * shown.
	 */
	public void fadeInFadeOut(int index) {
		int amount = 25;
		selectedPaint.setAlpha(Math.max(0, 255 - amount * index));

		linePaint.setAlpha(Math.max(0, 255 - amount * index));
		textPaint.setAlpha(Math.max(0, 255 - amount * index));
		imagePaint.setAlpha(Math.min(255, amount * index));
		drawPaint.setAlpha(Math.max(0, 255 - amount * index));

	}

	public void summonImage() {
		// After cleanUp the handler is null, so pending messages do nothing. A new game clears
		// summon, which has the same effect.
		if (delayHandler == null)
			return;
		if (!summon)
			return;
		count++;

		// Steps 1 and 2 show the closed shape, step 3 plays sound 53 and moves on at once, steps 4
		// to 15 fade 100 ms apart, and after step 15 nothing is scheduled, so the loop ends.
		if (count <= 2) {
			current_dot = dots_x.length;
			delayHandler.sleep(100);
		} else if (count == 3) {
			if (sound_mode) {
				SoundManager.playSound(53);
			}
			delayHandler.sleep(0);

		} else if (count <= 15) {

			fadeInFadeOut(count);
			delayHandler.sleep(100);
		}
		invalidate();

	}

	public void showTheHint() {
		// Each tick reschedules itself while hints are on and a release time is set; the blink
		// only counts after WAIT_TO_HINT ms and wraps to 0 after 100.
		if (hint_mode && time_released > 0) {

			if (System.currentTimeMillis() - time_released >= WAIT_TO_HINT) {
				blink++;
				if (blink > 100)
					blink = 0;
				invalidate();
				hintHandler.sleep(100);
			} else {
				hintHandler.sleep(100);
			}
		} else {
			blink = 0;
		}

	}

}
