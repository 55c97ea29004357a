/*
 * Keeps one static MediaRecorder on the microphone, writing to /dev/null, so the app can poll its
 * peak amplitude. start does nothing while a recorder exists, and stop releases it and clears the
 * field so a later start builds a fresh one.
 */
package com.tm.soundmeter;

import android.media.MediaRecorder;

import java.io.IOException;

/**
 * The microphone recorder that MeterAct reads. It records to nowhere and only serves the peak
 * amplitude, 0 to 32767, since the last call.
 */
public class SoundMeter {
	private static MediaRecorder mRecorder = null;

	public static void start() {
		// One recorder serves the app, also when the Activity is created again.
		if (mRecorder != null) {
			return;
		}
		mRecorder = new MediaRecorder();
		mRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
		mRecorder.setOutputFormat(MediaRecorder.OutputFormat.THREE_GPP);
		mRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
		mRecorder.setOutputFile("/dev/null");
		try {
			mRecorder.prepare();
			mRecorder.start();
		} catch (IOException e) {
			// A failed prepare releases the half-built recorder, so getAmplitude falls back to 0.
			stop();
		}
	}

	public static void stop() {
		if (mRecorder != null) {
			mRecorder.release();
			mRecorder = null;
		}
	}

	public static double getAmplitude() {
		if (mRecorder != null) {
			return mRecorder.getMaxAmplitude();
		}
		// No recorder, either never started or stopped, reads as silence.
		return 0;
	}
}
