// Stand-in for the Flurry ad SDK (not the real SDK): no network; a fetched ad is a plain "Ad"
// placeholder view in the app's container.
package com.flurry.android;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.TextView;

public final class FlurryAds {
	private static FlurryAdListener listener;

	public static void setAdListener(FlurryAdListener adListener) {
		listener = adListener;
	}

	public static void fetchAd(Context context, String space, ViewGroup container, FlurryAdSize size) {
		if (listener == null) {
			return;
		}
		// Calls back at once inside fetchAd and ignores container and size, whereas the real SDK
		// fetches over the network and calls back later.
		if (listener.shouldDisplayAd(space, FlurryAdType.WEB_BANNER)) {
			listener.spaceDidReceiveAd(space);
		} else {
			listener.spaceDidFailToReceiveAd(space);
		}
	}

	public static void displayAd(Context context, String space, ViewGroup container) {
		TextView ad = new TextView(context);
		ad.setTag(space);
		ad.setText("Ad");
		ad.setGravity(Gravity.CENTER);
		ad.setTextColor(Color.BLACK);
		ad.setBackgroundColor(Color.LTGRAY);
		container.addView(ad, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
	}

	public static void removeAd(Context context, String space, ViewGroup container) {
		container.removeView(container.findViewWithTag(space));
	}
}
