/*
 * Stand-in for the ad network's SDK (not rebuilt here): an interstitial whose loading shows no ad.
 */
package com.ucweb.union.mediation;

import android.content.Context;

public class MediationInterstitial {

	public MediationInterstitial(Context context) {
	}

	public void loadAd(MediationAdRequest request) {
	}
}
