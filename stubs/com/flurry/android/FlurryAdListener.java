// Stand-in for the Flurry ad SDK (not the real SDK): the ad callbacks that the app implements.
package com.flurry.android;

public interface FlurryAdListener {
	void spaceDidFailToReceiveAd(String space);

	void spaceDidReceiveAd(String space);

	boolean shouldDisplayAd(String space, FlurryAdType type);

	void onAdClicked(String space);

	void onAdClosed(String space);

	void onAdOpened(String space);

	void onApplicationExit(String space);

	void onRenderFailed(String space);

	void onRendered(String space);

	void onVideoCompleted(String space);
}
