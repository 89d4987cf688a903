// Stand-in for ironSource's integration check: it logs whether the app asks for the permissions ads need.
package com.ironsource.mediationsdk.integration;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.util.Log;

public final class IntegrationHelper
{
	private IntegrationHelper() {}

	/**
	 * Only permissions are checked; ironSource's helper also checks its network adapters.
	 */
	public static void validateIntegration(Activity activity)
	{
		for (String permission : new String[] { Manifest.permission.INTERNET, Manifest.permission.ACCESS_NETWORK_STATE })
		{
			boolean granted = activity.getPackageManager().checkPermission(permission, activity.getPackageName())
					== PackageManager.PERMISSION_GRANTED;
			Log.i("IntegrationHelper", permission + (granted ? " - VERIFIED" : " - MISSING"));
		}
	}
}
