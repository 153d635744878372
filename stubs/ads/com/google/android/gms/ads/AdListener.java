// Stand-in for the ads SDK (an ad service, not rebuilt): told how a banner's load went.
package com.google.android.gms.ads;

public abstract class AdListener {
	public void onAdLoaded() {
	}

	public void onAdFailedToLoad(int errorCode) {
	}
}
