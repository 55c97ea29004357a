/*
 * Runs a sound-level meter screen. A Runnable repeatedly reads SoundMeter.getAmplitude(), scales
 * it to a 0–100 level using a sensitivity slider, then holds and decays the peak according to a
 * hold-time slider, and lights twelve pairs of LED images by threshold. The check button starts
 * and stops that Runnable on a Handler, and the hold button switches between showing the decaying
 * level and a latched maximum. All state lives in fields shared by the Runnable and the UI
 * listeners, which all run on the main thread. SoundMeter.start() is called in onCreate and
 * onRestart and stop() in onStop, and a Flurry banner ad is fetched into a FrameLayout and removed
 * when the activity stops.
 */
package com.tm.soundmeter;

import android.app.Activity;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.Handler;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.SeekBar.OnSeekBarChangeListener;
import android.widget.TextView;

import com.flurry.android.FlurryAdListener;
import com.flurry.android.FlurryAdSize;
import com.flurry.android.FlurryAdType;
import com.flurry.android.FlurryAds;
import com.flurry.android.FlurryAgent;

public class MeterAct extends Activity implements FlurryAdListener {
	Button btnCheck, btnHold;
	TextView txt;
	SeekBar vol_bar, holdtime_bar;
	ImageView led_1, led_2, led_3, led_4, led_5, led_6, led_7, led_8, led_9,
			led_10, led_11, led_12, led_R_1,led_R_2,led_R_3,led_R_4,led_R_5,led_R_6, led_R_7, led_R_8, led_R_9,
			led_R_10, led_R_11, led_R_12, led_hold, led_monitoring;
	private Handler mHandler;
	/** Flurry Ad Space name for bottom banner **/
	private String adSpace = "SoundMeter_BannerBottom";
	// Flurry banner layout
	FrameLayout mBanner;

	/**
	 * Raw progress of the sensitivity slider. Each step lowers the full-scale amplitude by 300, so
	 * a larger value gives a larger reading for the same sound.
	 */
	double input_volume_lvl = 0;
	double finalVolNumber;
	double new_vol_number;
	/**
	 * Highest level seen while hold mode is on; reset to 0 when hold is turned off or monitoring
	 * stops.
	 */
	double peak_newValue = 0;
	boolean monitoring = false;
	boolean holdmode = false;
	/**
	 * Delay in milliseconds between ticks of mStatusChecker, as postDelayed takes milliseconds.
	 */
	private int mInterval = 5; 
	/**
	 * Number of ticks a new peak is kept before it starts to decay, set from the hold-time slider
	 * as progress times 0.3.
	 */
	double time_to_hold;
	double amplitude = 0;
	double inputRange = 0;
	double outputRange = 0;
	double reading = 0;
	/**
	 * Level the LEDs follow outside hold mode: it jumps up to any higher reading and drops by 20
	 * per tick once the hold time has run out.
	 */
	double shownLevel = 0;
	/**
	 * Ticks since shownLevel last rose; compared against time_to_hold.
	 */
	int holding_timer = 0;

	/**
	 * One meter tick. It reposts itself at the end, so a single run() starts a chain that
	 * continues until the Handler callbacks are removed.
	 */
	Runnable mStatusChecker = new Runnable() {
		@Override
		public void run() {

			amplitude = SoundMeter.getAmplitude();
			// Maps amplitude linearly from 0..inputRange to 0..100. With the slider at 0,
			// inputRange is 32767 and an amplitude of 16383 gives 49.998…, which the rounding
			// below makes 50.0. With the slider at 50, inputRange is 17767 and an amplitude of
			// 8883 also gives 50.0.
			inputRange = (32767 - (input_volume_lvl * 300)) - 0; // 0 - 32767
			outputRange = (100); // 0 - 100
			reading = (((amplitude - 0) * outputRange) / inputRange) + 0;
			// round the reading to 2 symbols after the comma
			reading = reading * 100;
			reading = Math.round(reading);
			reading = reading / 100;

			// A reading above the current level replaces it at once and restarts the hold count,
			// so rises are shown immediately.
			if (reading > shownLevel) {
				shownLevel = reading;
				holding_timer = 0;
			}

			// The decay check comes before the increment below. With time_to_hold 3.0 (slider at
			// 10), the peak survives the tick that set it plus three more, then falls by 20 on
			// each later tick until a new reading exceeds it.
			if (holding_timer > time_to_hold) {
				shownLevel = shownLevel - 20;
			}

			holding_timer++;

			// In hold mode the display latches the largest shownLevel seen; outside it the display
			// follows shownLevel directly.
			if (holdmode == true) {
				if (shownLevel >= peak_newValue) {
					peak_newValue = shownLevel;
				}
				finalVolNumber = peak_newValue;
			}

			else if (holdmode == false) {
				finalVolNumber = shownLevel;
			}

			// Each left/right pair lights when the level reaches its threshold: pairs 1–7 green
			// from 2 up to 47, pairs 8–10 yellow from 58 to 75, and pairs 11–12 red at 88 and 95.
			// A level of 50 lights the first seven pairs and turns the other five off; every pair
			// is set on each tick, so falling levels switch LEDs back off.
			if (finalVolNumber >= 2) {
				led_1.setImageResource(R.drawable.led_green);
				led_R_1.setImageResource(R.drawable.led_green);
			} else {
				led_1.setImageResource(R.drawable.led_off);
				led_R_1.setImageResource(R.drawable.led_off);
			}

			if (finalVolNumber >= 5) {
				led_2.setImageResource(R.drawable.led_green);
				led_R_2.setImageResource(R.drawable.led_green);
			} else {
				led_2.setImageResource(R.drawable.led_off);
				led_R_2.setImageResource(R.drawable.led_off);
			}

			if (finalVolNumber >= 8) {
				led_3.setImageResource(R.drawable.led_green);
				led_R_3.setImageResource(R.drawable.led_green);
			} else {
				led_3.setImageResource(R.drawable.led_off);
				led_R_3.setImageResource(R.drawable.led_off);
			}

			if (finalVolNumber >= 15) {
				led_4.setImageResource(R.drawable.led_green);
				led_R_4.setImageResource(R.drawable.led_green);
			} else {
				led_4.setImageResource(R.drawable.led_off);
				led_R_4.setImageResource(R.drawable.led_off);
			}

			if (finalVolNumber >= 22) {
				led_5.setImageResource(R.drawable.led_green);
				led_R_5.setImageResource(R.drawable.led_green);
			} else {
				led_5.setImageResource(R.drawable.led_off);
				led_R_5.setImageResource(R.drawable.led_off);
			}

			if (finalVolNumber >= 35) {
				led_6.setImageResource(R.drawable.led_green);
				led_R_6.setImageResource(R.drawable.led_green);
			} else {
				led_6.setImageResource(R.drawable.led_off);
				led_R_6.setImageResource(R.drawable.led_off);
			}

			if (finalVolNumber >= 47) {
				led_7.setImageResource(R.drawable.led_green);
				led_R_7.setImageResource(R.drawable.led_green);
			} else {
				led_7.setImageResource(R.drawable.led_off);
				led_R_7.setImageResource(R.drawable.led_off);
			}

			if (finalVolNumber >= 58) {
				led_8.setImageResource(R.drawable.led_yellow);
				led_R_8.setImageResource(R.drawable.led_yellow);
			} else {
				led_8.setImageResource(R.drawable.led_off);
				led_R_8.setImageResource(R.drawable.led_off);
			}

			if (finalVolNumber >= 67) {
				led_9.setImageResource(R.drawable.led_yellow);
				led_R_9.setImageResource(R.drawable.led_yellow);
			} else {
				led_9.setImageResource(R.drawable.led_off);
				led_R_9.setImageResource(R.drawable.led_off);
			}

			if (finalVolNumber >= 75) {
				led_10.setImageResource(R.drawable.led_yellow);
				led_R_10.setImageResource(R.drawable.led_yellow);
			} else {
				led_10.setImageResource(R.drawable.led_off);
				led_R_10.setImageResource(R.drawable.led_off);
			}

			if (finalVolNumber >= 88) {
				led_11.setImageResource(R.drawable.led_red);
				led_R_11.setImageResource(R.drawable.led_red);
			} else {
				led_11.setImageResource(R.drawable.led_off);
				led_R_11.setImageResource(R.drawable.led_off);
			}

			if (finalVolNumber >= 95) {
				led_12.setImageResource(R.drawable.led_red);
				led_R_12.setImageResource(R.drawable.led_red);
			} else {
				led_12.setImageResource(R.drawable.led_off);
				led_R_12.setImageResource(R.drawable.led_off);
			}
			
			// Schedules the next tick on mHandler, which onCreate creates before any path that
			// calls run() can be reached.
			mHandler.postDelayed(mStatusChecker, mInterval);
		}
	};

	@Override
	public void onPause() {
		super.onPause();
	}

	/**
	 * Calls SoundMeter.start(); invoked from onCreate and again from onRestart, after onStop has
	 * called SoundMeter.stop().
	 */
	public void start_checking() {
		SoundMeter.start();
	}

	/**
	 * Sets up the layout, starts the Flurry session and ad fetch, wires both sliders, looks up all
	 * LED views and installs the button listeners. Monitoring is not started here; the first tick
	 * runs only when the check button is pressed.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.meter_layout);
		// Find your banner container within your layout
		mBanner = (FrameLayout) findViewById(R.id.banner);
		FlurryAgent.onStartSession(this, "YOUR_FLURRY_API_KEY");
		// Add the Activity to receive ad callbacks
		FlurryAds.setAdListener(this);
		// Fetch the actual ad
		FlurryAds.fetchAd(this, adSpace, mBanner, FlurryAdSize.BANNER_BOTTOM);

		// Makes the hardware volume keys adjust the music stream while this activity is in front.
		setVolumeControlStream(AudioManager.STREAM_MUSIC);
		btnCheck = (Button) findViewById(R.id.btn_check);
		btnHold = (Button) findViewById(R.id.btn_hold);

		txt = (TextView) findViewById(R.id.txt);

		// SeekBar initialization
		vol_bar = (SeekBar) findViewById(R.id.sens_slider);
		vol_bar.setOnSeekBarChangeListener(new OnSeekBarChangeListener() {
			public void onProgressChanged(SeekBar seekBar, int progress,
					boolean fromUser) {
				// Stored raw; the next tick of mStatusChecker picks it up when computing
				// inputRange.
				input_volume_lvl = progress;
			}

			public void onStartTrackingTouch(SeekBar seekBar) {
			}

			public void onStopTrackingTouch(SeekBar seekBar) {
				// Marks the released position with the secondary progress indicator.
				seekBar.setSecondaryProgress(seekBar.getProgress());
			}
		});

		// second SeekBar
		holdtime_bar = (SeekBar) findViewById(R.id.holdtime_slider);
		holdtime_bar
				.setOnSeekBarChangeListener(new OnSeekBarChangeListener() {
					public void onProgressChanged(SeekBar seekBar,
							int progress, boolean fromUser) {
						// Converts the slider step to a tick count; for example, progress 10 gives
						// 3.0 ticks.
						time_to_hold = progress * 0.3d;
					}

					public void onStartTrackingTouch(SeekBar seekBar) {
					}

					public void onStopTrackingTouch(SeekBar seekBar) {
						seekBar.setSecondaryProgress(seekBar.getProgress());
					}
				});

		// initialising leds
		led_1 = (ImageView) findViewById(R.id.img_led_1);
		led_2 = (ImageView) findViewById(R.id.img_led_2);
		led_3 = (ImageView) findViewById(R.id.img_led_3);
		led_4 = (ImageView) findViewById(R.id.img_led_4);
		led_5 = (ImageView) findViewById(R.id.img_led_5);
		led_6 = (ImageView) findViewById(R.id.img_led_6);
		led_7 = (ImageView) findViewById(R.id.img_led_7);
		led_8 = (ImageView) findViewById(R.id.img_led_8);
		led_9 = (ImageView) findViewById(R.id.img_led_9);
		led_10 = (ImageView) findViewById(R.id.img_led_10);
		led_11 = (ImageView) findViewById(R.id.img_led_11);
		led_12 = (ImageView) findViewById(R.id.img_led_12);
		
		led_R_1 = (ImageView) findViewById(R.id.img_led_R_1);
		led_R_2 = (ImageView) findViewById(R.id.img_led_R_2);
		led_R_3 = (ImageView) findViewById(R.id.img_led_R_3);
		led_R_4 = (ImageView) findViewById(R.id.img_led_R_4);
		led_R_5 = (ImageView) findViewById(R.id.img_led_R_5);
		led_R_6 = (ImageView) findViewById(R.id.img_led_R_6);
		led_R_7 = (ImageView) findViewById(R.id.img_led_R_7);
		led_R_8 = (ImageView) findViewById(R.id.img_led_R_8);
		led_R_9 = (ImageView) findViewById(R.id.img_led_R_9);
		led_R_10 = (ImageView) findViewById(R.id.img_led_R_10);
		led_R_11 = (ImageView) findViewById(R.id.img_led_R_11);
		led_R_12 = (ImageView) findViewById(R.id.img_led_R_12);		

		led_hold = (ImageView) findViewById(R.id.img_led_hold);
		led_monitoring = (ImageView) findViewById(R.id.img_led_monitoring);

		txt.setVisibility(View.INVISIBLE);

		btnCheck.setTextSize(14);
		btnHold.setTextSize(14);

		start_checking();
		
		mHandler = new Handler();

		// Анимация кнопочек

		btnCheck.setOnTouchListener(new OnTouchListener() {

			// Shrinks the label while the button is pressed and restores it on release or cancel.
			// Returning false leaves the event unconsumed, so the click listener below still
			// fires.
			public boolean onTouch(View v, MotionEvent event) {
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN: {
					btnCheck.setTextSize(13.5f);
				}
					break;
				case MotionEvent.ACTION_UP:
				case MotionEvent.ACTION_CANCEL:

				{
					btnCheck.setTextSize(14);
				}
					break;
				}
				return false;
			}

		});

		btnHold.setOnTouchListener(new OnTouchListener() {

			public boolean onTouch(View v, MotionEvent event) {
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN: {
					btnHold.setTextSize(13.5f);
				}
					break;
				case MotionEvent.ACTION_UP:

				case MotionEvent.ACTION_CANCEL:

				{
					btnHold.setTextSize(14);
				}
					break;
				}
				return false;
			}

		});

		// Monitoring

		btnCheck.setOnClickListener(new OnClickListener() {

			public void onClick(View v) {

				// Toggles monitoring. Turning it on runs the first tick at once, and that tick
				// then reposts itself.
				if (monitoring == false) {
					// enable monitoring
					startRepeatingTask();
					monitoring = true;
					led_monitoring.setImageResource(R.drawable.led_blue);
					btnCheck.setBackgroundResource(R.drawable.btn_activated);
				} else if (monitoring == true) {
					// Turning monitoring off clears all levels so the next start does not resume
					// from an old peak or held value, then blanks the LEDs and removes the pending
					// tick.
					peak_newValue = 0;
					finalVolNumber = 0;
					shownLevel = 0;
					// disable monitoring
					turn_leds_off();
					mHandler.removeCallbacks(mStatusChecker);

					led_monitoring.setImageResource(R.drawable.led_off);
					btnCheck.setBackgroundResource(R.drawable.btn_normal);
					monitoring = false;
				}

			}

		});

		// Hold mode

		btnHold.setOnClickListener(new OnClickListener() {

			public void onClick(View v) {


				if (holdmode == false) {
					led_hold.setImageResource(R.drawable.led_blue);
					btnHold.setBackgroundResource(R.drawable.btn_activated);
					holdmode = true;

				}

				else if (holdmode == true) {
					// Leaving hold mode drops the latched peak, so turning hold on again starts
					// latching from the current level.
					peak_newValue = 0;
					led_hold.setImageResource(R.drawable.led_off);
					btnHold.setBackgroundResource(R.drawable.btn_normal);
					holdmode = false;
				}
			}
		});

	}

	/**
	 * Sets all 24 meter LEDs to the off image; led_hold and led_monitoring are left unchanged.
	 */
	public void turn_leds_off() {
		led_1.setImageResource(R.drawable.led_off);
		led_R_1.setImageResource(R.drawable.led_off);
		led_2.setImageResource(R.drawable.led_off);
		led_R_2.setImageResource(R.drawable.led_off);
		led_3.setImageResource(R.drawable.led_off);
		led_R_3.setImageResource(R.drawable.led_off);
		led_4.setImageResource(R.drawable.led_off);
		led_R_4.setImageResource(R.drawable.led_off);
		led_5.setImageResource(R.drawable.led_off);
		led_R_5.setImageResource(R.drawable.led_off);
		led_6.setImageResource(R.drawable.led_off);
		led_R_6.setImageResource(R.drawable.led_off);
		led_7.setImageResource(R.drawable.led_off);
		led_R_7.setImageResource(R.drawable.led_off);
		led_8.setImageResource(R.drawable.led_off);
		led_R_8.setImageResource(R.drawable.led_off);
		led_9.setImageResource(R.drawable.led_off);
		led_R_9.setImageResource(R.drawable.led_off);
		led_10.setImageResource(R.drawable.led_off);
		led_R_10.setImageResource(R.drawable.led_off);
		led_11.setImageResource(R.drawable.led_off);
		led_R_11.setImageResource(R.drawable.led_off);
		led_12.setImageResource(R.drawable.led_off);
		led_R_12.setImageResource(R.drawable.led_off);
	}

	/**
	 * Runs one tick synchronously; later ticks come from the postDelayed at the end of run().
	 * Calling it while a chain is already pending would start a second chain.
	 */
	void startRepeatingTask() {
		mStatusChecker.run();
	}

	  void stopRepeatingTask() {
	      mHandler.removeCallbacks(mStatusChecker);
	  }	

	// При уничтожении Актвити
	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onRestart() {
		// Restarts SoundMeter and resumes ticking if monitoring was on when the activity stopped.
		// onStop already removed the pending tick, so only one chain runs.
		super.onRestart();
		start_checking();
		if (monitoring == true) {
			startRepeatingTask();
		}
	}

	@Override
	public void onStop() {
		super.onStop();
		// monitoring is left true here and led_monitoring stays blue, so onRestart resumes the
		// ticks. The microphone is released while the screen is not shown.
		mHandler.removeCallbacks(mStatusChecker);
		SoundMeter.stop();
		FlurryAds.removeAd(this, adSpace, mBanner);
		FlurryAgent.onEndSession(this);
	}

	@Override
	public void spaceDidFailToReceiveAd(String space) {

	}

	/**
	 * Called by Flurry when the fetched ad for the space is ready; shows it in the banner
	 * container.
	 */
	@Override
	public void spaceDidReceiveAd(String space) {
		// Display the loaded Banner ad
		FlurryAds.displayAd(this, space, mBanner);
	}

	/**
	 * Allows every ad space and ad type to be shown.
	 */
	@Override
	public boolean shouldDisplayAd(String arg0, FlurryAdType arg1) {
		return true;
	}

	@Override
	public void onAdClicked(String arg0) {
	}

	// On fetched ad space close
	@Override
	public void onAdClosed(String arg0) {

	}

	// On fetched ad space open
	@Override
	public void onAdOpened(String arg0) {
	}

	// On app exit event
	@Override
	public void onApplicationExit(String arg0) {
	}

	@Override
	public void onRenderFailed(String arg0) {

	}

	// On rendered ad space
	@Override
	public void onRendered(String arg0) {

	}

	@Override
	public void onVideoCompleted(String arg0) {
	}
}
