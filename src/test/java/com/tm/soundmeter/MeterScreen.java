/*
 * Writes a picture of the launch screen under Robolectric's native graphics. The launcher intent
 * is resolved to an activity class, which is then built with that same intent. Afterwards the
 * window is drawn into an ARGB bitmap saved as a PNG, and the file's absolute path is printed.
 */
package com.tm.soundmeter;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

/**
 * The start: does the launcher's part on the Robolectric host. It opens the manifest's
 * MAIN/LAUNCHER activity and draws its window to target/meter.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MeterScreen {
	@Test
	public void launch() throws Exception {
		Context app = RuntimeEnvironment.getApplication();
		Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		// asSubclass throws ClassCastException if the launcher names a class that is not an
		// Activity, so the test fails here instead of inside buildActivity.
		Class<? extends Activity> screen = Class.forName(launch.getComponent().getClassName())
				.asSubclass(Activity.class);
		Activity activity = Robolectric.buildActivity(screen, launch).setup().get();
		// Runs tasks posted during setup so the window is drawn settled; createBitmap throws if
		// the decor view's width or height is still 0.
		shadowOf(Looper.getMainLooper()).idle();

		View window = activity.getWindow().getDecorView();
		Bitmap bitmap = Bitmap.createBitmap(window.getWidth(), window.getHeight(), Bitmap.Config.ARGB_8888);
		window.draw(new Canvas(bitmap));
		// A relative path resolves against the working directory of the test run; FileOutputStream
		// throws if the target folder does not exist.
		File png = new File("target/meter.png");
		try (FileOutputStream out = new FileOutputStream(png)) {
			// The quality value 100 has no effect on PNG, which is lossless.
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println(png.getAbsolutePath());
	}
}
