// Stand-in for the Flurry ad SDK (not the real SDK): the kind of ad that the stand-in offers.
package com.flurry.android;

public enum FlurryAdType {
	WEB_BANNER
}
