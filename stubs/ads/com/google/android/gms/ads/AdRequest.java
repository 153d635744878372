// Stand-in for the ads SDK (an ad service, not rebuilt): what a banner asks for. The placeholder
// banner shows the same whatever is asked, so the request keeps nothing.
package com.google.android.gms.ads;

import android.location.Location;

public class AdRequest {

	public static class Builder {
		public Builder setLocation(Location location) {
			return this;
		}

		public AdRequest build() {
			return new AdRequest();
		}
	}
}
