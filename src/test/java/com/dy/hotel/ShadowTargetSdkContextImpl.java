package com.dy.hotel;

import android.content.Intent;
import android.os.Build;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowContextImpl;

/**
 * Stands in for the platform's check of service intents as Android makes it: an implicit intent is refused
 * only from target SDK 21 on. Robolectric 4.18.1's ShadowContextImpl refuses it at any target, while the app
 * targets 20 and MainActivity starts (and stops) NotifyService by its action.
 */
@Implements(className = "android.app.ContextImpl")
public class ShadowTargetSdkContextImpl extends ShadowContextImpl {
	@Override
	protected void validateServiceIntent(Intent service) {
		if (RuntimeEnvironment.getApplication().getApplicationInfo().targetSdkVersion >= Build.VERSION_CODES.LOLLIPOP) {
			super.validateServiceIntent(service);
		}
	}
}
