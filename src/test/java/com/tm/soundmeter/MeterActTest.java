/*
 * Drives MeterAct through Robolectric with MicShadow in place of the microphone. Each test sets
 * MicShadow.level, presses buttons found by their id names, and checks which drawable resource
 * each LED image was created from. A tick is a main-looper task that reads the amplitude, so
 * ticks(n) counts meter updates rather than time. Every LED check also compares the two columns.
 */
package com.tm.soundmeter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.media.AudioManager;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.SeekBar;

import java.time.Duration;
import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = MicShadow.class)
public class MeterActTest {
	/**
	 * Resource ids of the LED images, compared with the id each ImageView's drawable was created
	 * from.
	 */
	private static final int G = R.drawable.led_green, Y = R.drawable.led_yellow, RED = R.drawable.led_red,
			OFF = R.drawable.led_off;
	private ActivityController<MeterAct> controller;
	private MeterAct act;

	@Before
	public void setUp() {
		// level is static and outlives each test, so every test starts from silence; reads is
		// never reset, because tests only compare it with an earlier value of itself.
		MicShadow.level = 0;
		// setup() takes the activity through create, start, resume and visible, so its views exist
		// before any press.
		controller = Robolectric.buildActivity(MeterAct.class).setup();
		act = controller.get();
	}

	private View view(String name) {
		// getIdentifier gives 0 for an unknown name, so a mistyped name yields a null view and
		// fails at the caller.
		return act.findViewById(act.getResources().getIdentifier(name, "id", act.getPackageName()));
	}

	private static int drawable(ImageView v) {
		return shadowOf(v.getDrawable()).getCreatedFromResId();
	}

	private static int background(View v) {
		return shadowOf(v.getBackground()).getCreatedFromResId();
	}

	/** The drawables of LEDs 1 to 12; both columns must show the same. */
	private int[] leds() {
		int[] shown = new int[12];
		for (int i = 1; i <= 12; i++) {
			shown[i - 1] = drawable((ImageView) view("img_led_" + i));
			assertEquals(shown[i - 1], drawable((ImageView) view("img_led_R_" + i)));
		}
		return shown;
	}

	private int lit() {
		int count = 0;
		for (int led : leds()) {
			// Any colour counts as lit; only led_off does not.
			if (led != OFF) {
				count++;
			}
		}
		return count;
	}

	private void press(String button) {
		view(button).performClick();
	}

	private void ticks(int count) {
		// Runs looper tasks one at a time until the meter has read the microphone count more
		// times, so tasks that do not read it are not counted as ticks.
		int target = MicShadow.reads + count;
		while (MicShadow.reads < target) {
			shadowOf(Looper.getMainLooper()).runOneTask();
		}
	}

	private void assertTicksStopped() {
		int reads = MicShadow.reads;
		// A full second of clock with no new reads shows that no tick is still scheduled.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertEquals(reads, MicShadow.reads);
	}

	@Test
	public void launcherOpensTheMeterWithAllLedsOff() {
		Intent launch = act.getPackageManager().getLaunchIntentForPackage(act.getPackageName());
		assertEquals(MeterAct.class.getName(), launch.getComponent().getClassName());
		assertEquals(0, lit());
		assertEquals(View.INVISIBLE, view("txt").getVisibility());
		assertEquals(AudioManager.STREAM_MUSIC, act.getVolumeControlStream());
	}

	@Test
	public void monitoringLightsBothColumnsAndSecondPressTurnsThemOff() {
		// 32767 is the top of the 0 to 32767 peak range and lights all twelve LEDs: seven green,
		// three yellow, two red.
		MicShadow.level = 32767;
		press("btn_check");
		assertEquals(Arrays.toString(new int[] { G, G, G, G, G, G, G, Y, Y, Y, RED, RED }),
				Arrays.toString(leds()));
		assertEquals(R.drawable.led_blue, drawable((ImageView) view("img_led_monitoring")));
		assertEquals(R.drawable.btn_activated, background(view("btn_check")));

		press("btn_check");
		assertEquals(0, lit());
		assertEquals(OFF, drawable((ImageView) view("img_led_monitoring")));
		assertEquals(R.drawable.btn_normal, background(view("btn_check")));
		assertTicksStopped();

		// The next start shows only the new reading (10), not the level left from before.
		MicShadow.level = 3277;
		press("btn_check");
		assertEquals(3, lit());
	}

	@Test
	public void holdModeKeepsTheHighestLevelUntilItIsLeft() {
		press("btn_hold");
		assertEquals(R.drawable.led_blue, drawable((ImageView) view("img_led_hold")));
		MicShadow.level = 32767;
		press("btn_check");
		MicShadow.level = 0;
		// Without hold, one silent tick would already drop the level to 80, so twelve lit after
		// four ticks shows the peak is being held.
		ticks(4);
		assertEquals(12, lit());

		press("btn_hold");
		assertEquals(OFF, drawable((ImageView) view("img_led_hold")));
		// Once hold is left, a single silent tick is enough for the shown level to fall.
		ticks(1);
		assertTrue(lit() < 12);
	}

	@Test
	public void higherSensitivityReadsTheSameSoundHigher() {
		MicShadow.level = 16383;
		press("btn_check");
		// The same amplitude of 16383 lights seven LEDs before the slider moves and eleven after
		// it is set to 50.
		assertEquals(7, lit());
		press("btn_check");

		((SeekBar) view("sens_slider")).setProgress(50);
		press("btn_check");
		assertEquals(11, lit());
	}

	@Test
	public void longerHoldTimeKeepsTheLevelUpForMoreTicks() {
		((SeekBar) view("holdtime_slider")).setProgress(50);
		MicShadow.level = 32767;
		press("btn_check");
		MicShadow.level = 0;
		// At hold-time progress 50 the peak survives fourteen silent ticks and has begun to fall
		// within the next two.
		ticks(14);
		assertEquals(12, lit());
		ticks(2);
		assertTrue(lit() < 12);
	}

	@Test
	public void pressedButtonTextShrinksUntilReleased() {
		for (String name : new String[] { "btn_check", "btn_hold" }) {
			Button button = (Button) view(name);
			// obtain takes downTime, eventTime, action, x, y and metaState: a touch at (1, 1) in
			// the button.
			button.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
			assertEquals(13.5f, button.getTextSize(), 0.01f);
			button.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 1, 1, 0));
			assertEquals(14f, button.getTextSize(), 0.01f);
		}
	}

	@Test
	public void bannerShowsAnAdUntilTheScreenStops() {
		ViewGroup banner = (ViewGroup) view("banner");
		assertEquals(1, banner.getChildCount());
		// pause then stop, the order a real Activity goes through; the ad placeholder is gone once
		// stopped.
		controller.pause().stop();
		assertEquals(0, banner.getChildCount());
	}

	@Test
	public void leavingTheScreenStopsTicksAndMicUntilItComesBack() {
		MicShadow.level = 32767;
		press("btn_check");
		controller.pause().stop();
		assertTicksStopped();
		// Level is 32767 here, so a 0 can only come from getAmplitude finding no recorder.
		assertEquals(0, SoundMeter.getAmplitude(), 0); // the microphone is released
		// The monitoring LED stays blue while stopped, so monitoring is still on.
		assertEquals(R.drawable.led_blue, drawable((ImageView) view("img_led_monitoring")));

		int reads = MicShadow.reads;
		// After restart and resume, 50 ms of clock is enough for new reads, so ticking resumes
		// without a press.
		controller.restart().resume();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
		assertTrue(MicShadow.reads > reads);
		// Monitoring came back on, so this press turns it off.
		press("btn_check");
		assertEquals(OFF, drawable((ImageView) view("img_led_monitoring")));
		assertEquals(0, lit());
	}

	@Test
	public void eachColourStartsAtItsThreshold() {
		// amplitudes reading just under and at 2, 58 and 88: LEDs 1, 8 and 11
		int[][] cases = { { 653, 654, 1, G }, { 19003, 19004, 8, Y }, { 28833, 28834, 11, RED } };
		for (int[] c : cases) {
			MicShadow.level = c[0];
			press("btn_check");
			// Monitoring is turned off and on between the two readings, so each start shows only
			// the new level.
			assertEquals(OFF, leds()[c[2] - 1]);
			press("btn_check");
			MicShadow.level = c[1];
			press("btn_check");
			assertEquals(c[3], leds()[c[2] - 1]);
			press("btn_check");
		}
	}

	@Test
	public void shownLevelFallsByTwentyEachTickOnceHoldTimeIsOver() {
		MicShadow.level = 32767;
		press("btn_check");
		MicShadow.level = 0;
		// With the default hold time the shown level falls by 20 per silent tick from 100, so LEDs
		// lit go 10, 8, 6.
		ticks(1);
		assertEquals(10, lit()); // 80
		ticks(1);
		assertEquals(8, lit()); // 60
		ticks(1);
		assertEquals(6, lit()); // 40
	}
}
