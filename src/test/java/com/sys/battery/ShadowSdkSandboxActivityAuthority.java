/*
 * Swaps the framework's static sandbox-intent check for one that returns false without reading
 * either argument, so null arguments cause no error.
 */
package com.sys.battery;

import android.content.Context;
import android.content.Intent;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Host shim: Robolectric's package manager lacks getSdkSandboxPackageName, which SDK 35 asks for
 * whenever LocalActivityManager starts an embedded activity. No intent here is a sandbox one.
 */
@Implements(className = "android.app.sdksandbox.sandboxactivity.SdkSandboxActivityAuthority",
		isInAndroidSdk = false)
public class ShadowSdkSandboxActivityAuthority {

	@Implementation
	protected static boolean isSdkSandboxActivityIntent(Context context, Intent intent) {
		return false;
	}
}
