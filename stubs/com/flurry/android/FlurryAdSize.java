// Stand-in for the Flurry ad SDK (not the real SDK): the ad sizes that the app asks for.
package com.flurry.android;

public enum FlurryAdSize {
	BANNER_BOTTOM
}
