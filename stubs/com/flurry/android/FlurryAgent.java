// Stand-in for the Flurry ad SDK (not the real SDK): sessions are accepted and nothing is sent.
package com.flurry.android;

import android.content.Context;

public final class FlurryAgent {
	public static void onStartSession(Context context, String apiKey) {
	}

	public static void onEndSession(Context context) {
	}
}
