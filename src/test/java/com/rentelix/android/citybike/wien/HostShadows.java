package com.rentelix.android.citybike.wien;

import android.content.Context;
import android.content.Intent;
import android.widget.TabHost;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowViewGroup;

/**
 * The host's part for StationsMap's TabHost: its tab content is an activity started by a
 * LocalActivityManager, which runs under Robolectric only with these shadows.
 */
public class HostShadows {
	/** Lets TabHost run as it is; Robolectric's own shadow fakes addTab. */
	@Implements(TabHost.class)
	public static class PassThroughTabHost extends ShadowViewGroup {
	}

	@Implements(TabHost.TabSpec.class)
	public static class PassThroughTabSpec {
	}

	/** The embedded activity is no SDK sandbox activity. */
	@Implements(className = "android.app.sdksandbox.sandboxactivity.SdkSandboxActivityAuthority", isInAndroidSdk = false)
	public static class NoSdkSandbox {
		@Implementation
		protected static boolean isSdkSandboxActivityIntent(Context context, Intent intent) {
			return false;
		}
	}
}
