/*
 * Static helpers over a Context: expansion-file paths, resource lookup by name, a full wake lock,
 * a GC request, the installing store and the package version code. Both OBB paths come from one
 * builder and embed the current version code, so they change with every version code.
 */
package global.utility;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Environment;
import android.os.PowerManager;

public final class AppUtility
{
	private AppUtility() {}

	public static String getMainObbPath(Context context)
	{
		return getObbPath(context, "main");
	}

	public static String getPatchObbPath(Context context)
	{
		return getObbPath(context, "patch");
	}

	/** <obb dir>/<kind>.<versionCode>.<package>.obb, or null while external storage is not mounted. */
	private static String getObbPath(Context context, String kind)
	{
		if (!Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState()))
			return null;

		// Example: kind "main", version code 12 and package com.my.evolution give
		// <obbDir>/main.12.com.my.evolution.obb; if the package lookup fails, the code is 0.
		return context.getObbDir() + "/" + kind + "." + getPackageVersionCode(context) + "." + context.getPackageName() + ".obb";
	}

	public static int getResourceIdentifier(Context context, String name, String type)
	{
		// Returns 0 when no resource has that name and type.
		return context.getResources().getIdentifier(name, type, context.getPackageName());
	}

	@SuppressWarnings("deprecation")
	public static PowerManager.WakeLock newFullWakeLock(Context context, String tag)
	{
		PowerManager powerManager = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
		// The lock comes back unheld; the caller must acquire it and release it.
		return powerManager.newWakeLock(PowerManager.FULL_WAKE_LOCK, tag);
	}

	public static void gc()
	{
		// System.gc only requests a collection; it does not guarantee one.
		System.gc();
	}

	/** The store that installed the app: "amazon", "samsung", else "google". */
	@SuppressWarnings("deprecation")
	public static String getPlatform(Context context)
	{
		// A null installer, as for a sideloaded app, matches neither string and gives "google".
		String installer = context.getPackageManager().getInstallerPackageName(context.getPackageName());

		if ("com.amazon.venezia".equals(installer))
			return "amazon";
		if ("com.sec.android.app.samsungapps".equals(installer))
			return "samsung";
		return "google";
	}

	@SuppressWarnings("deprecation")
	public static int getPackageVersionCode(Context context)
	{
		try
		{
			return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
		}
		catch (PackageManager.NameNotFoundException e)
		{
			return 0;
		}
	}
}
