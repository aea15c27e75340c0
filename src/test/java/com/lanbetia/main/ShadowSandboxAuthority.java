/*
 * Replaces the sandbox-intent check with a static method that always answers false, so the real
 * check, which would get a null context, never runs and tab activities launch as ordinary ones.
 */
package com.lanbetia.main;

import android.content.Context;
import android.content.Intent;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/** Robolectric's SDK 35 LocalActivityManager launch asks this with a null context; no app intent is a sandbox one. */
@Implements(className = "android.app.sdksandbox.sandboxactivity.SdkSandboxActivityAuthority", isInAndroidSdk = false)
public class ShadowSandboxAuthority {
	@Implementation
	protected static boolean isSdkSandboxActivityIntent(Context c, Intent i) {
		return false;
	}
}
