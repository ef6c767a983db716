/*
 * Stand-in for the ad network, which is not part of this build: it loads and shows no ad.
 */
package landator.master.bedroom.decor;

import android.app.Activity;
import android.widget.LinearLayout;

import landator.master.bedroom.decor.ads.AdPlacement;

public final class AdLoader {
	public static void loadAd(Activity activity, LinearLayout layout) {
	}

	public static void loadAd(Activity activity, LinearLayout layout, AdPlacement placement) {
	}
}
