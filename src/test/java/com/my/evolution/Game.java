/*
 * Test harness. It builds expansion files on a mounted fake external storage, starts
 * LauncherActivity, and then starts MainActivity with the intent the launcher produced. Engine
 * messages are read back from the "Unity" log tag as "<class>.<method>: <data>", with the class
 * name set to ENGINE by play. Every read runs the main looper first, so posted work is included.
 */
package com.my.evolution;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;

import global.utility.AppUtility;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLog;

/** Starts the app as its launcher does and reads what the engine receives. */
final class Game
{
	/**
	 * The callback class name given to the activity, and the prefix that received matches.
	 */
	static final String ENGINE = "Engine";

	private Game() {}

	/** Writes a zip whose entries hold their own names as bytes. */
	static void obb(String path, String... entries) throws IOException
	{
		File file = new File(path);
		// Creates any missing parent directories, so that FileOutputStream can create the file.
		file.getParentFile().mkdirs();
		try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(file)))
		{
			for (String entry : entries)
			{
				zip.putNextEntry(new ZipEntry(entry));
				zip.write(entry.getBytes("UTF-8"));
			}
		}
	}

	/** Mounts external storage, where the expansion files live, without any of them. */
	static void mount()
	{
		// Storage is mounted before the paths are requested, because getObbPath returns null
		// otherwise and new File(null) would throw.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		ShadowEnvironment.addExternalDir("sdcard");
		// Files left by an earlier test are deleted, so each launch starts with none.
		new File(AppUtility.getMainObbPath(RuntimeEnvironment.getApplication())).delete();
		new File(AppUtility.getPatchObbPath(RuntimeEnvironment.getApplication())).delete();
	}

	/** The main expansion file, and the patch one holding intro.mp4 when asked, then the launcher. */
	static ActivityController<MainActivity> launch(boolean withPatch) throws IOException
	{
		mount();
		// The main file always exists and holds only data.bin.
		obb(AppUtility.getMainObbPath(RuntimeEnvironment.getApplication()), "data.bin");
		if (withPatch)
			obb(AppUtility.getPatchObbPath(RuntimeEnvironment.getApplication()), "intro.mp4");
		return start();
	}

	/** The launcher, then the activity it starts, through onResume. */
	static ActivityController<MainActivity> start()
	{
		Activity launcher = Robolectric.buildActivity(LauncherActivity.class).setup().get();
		// LauncherActivity has started MainActivity, so this intent carries the useSingleApk extra
		// into the real launch.
		Intent intent = shadowOf(launcher).getNextStartedActivity();
		return Robolectric.buildActivity(MainActivity.class, intent).setup();
	}

	/** A launch with both expansion files, the engine listening. */
	static MainActivity play() throws IOException
	{
		MainActivity activity = launch(true).get();
		// The name is set before the looper runs, so queued launch work runs with it in place.
		activity.setUnityCallbackClassName(ENGINE);
		idle();
		return activity;
	}

	/** Runs what is posted to the main looper. */
	static void idle()
	{
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** The data of each message the engine got under that method, in order. */
	static List<String> received(String method)
	{
		idle();
		// Example: for "IOSCallPaymentFailed" the prefix is "Engine.IOSCallPaymentFailed: ", and
		// only the text after it is kept.
		String prefix = ENGINE + "." + method + ": ";
		List<String> data = new ArrayList<String>();
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("Unity"))
		{
			if (item.msg.startsWith(prefix))
				data.add(item.msg.substring(prefix.length()));
		}
		return data;
	}

	/** The data of the last message under that method, or null. */
	static String last(String method)
	{
		List<String> data = received(method);
		return data.isEmpty() ? null : data.get(data.size() - 1);
	}
}
