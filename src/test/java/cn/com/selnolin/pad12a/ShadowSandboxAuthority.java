package cn.com.selnolin.pad12a;

import android.content.Context;
import android.content.Intent;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Host gap: on SDK 35 ActivityThread asks the package manager about SDK sandboxes, which fails for
 * the ActivityGroup children inside Robolectric.
 */
@Implements(className = "android.app.sdksandbox.sandboxactivity.SdkSandboxActivityAuthority", isInAndroidSdk = false)
public class ShadowSandboxAuthority {
	@Implementation
	protected static boolean isSdkSandboxActivityIntent(Context c, Intent i) {
		// Always false, so every intent counts as an ordinary activity intent.
		return false;
	}
}
