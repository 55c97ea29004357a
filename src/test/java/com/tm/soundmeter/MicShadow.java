/*
 * Robolectric shadow of MediaRecorder: getMaxAmplitude returns the static level a test sets and
 * counts each call in reads, which tests use to step ticks.
 */
package com.tm.soundmeter;

import android.media.MediaRecorder;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowMediaRecorder;

/** Stands in for the microphone: the recorder's peak amplitude is the level a test sets. */
@Implements(MediaRecorder.class)
public class MicShadow extends ShadowMediaRecorder {
	static int level;
	static int reads;

	@Implementation
	protected int getMaxAmplitude() {
		reads++;
		return level;
	}
}
