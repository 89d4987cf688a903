/*
 * Runs the launch described below: it hands over the engine's class name, reports the first frame,
 * lets the main looper run, then prints every "Unity" log line addressed to that engine.
 */
package com.my.evolution;

import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;

/**
 * The app's start in its host, Robolectric (not a test: its name is outside surefire's patterns).
 * The launcher starts MainActivity with the expansion files in place, the engine registers and
 * presents its first frame; every message the engine receives is printed.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp
{
	@Test
	public void start() throws Exception
	{
		MainActivity activity = Game.launch(true).get();
		activity.setUnityCallbackClassName(Game.ENGINE);
		activity.onPresentationInitialized();
		// Work posted within one second of main-looper time runs before the log is read.
		ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);

		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("Unity"))
		{
			if (item.msg.startsWith(Game.ENGINE + "."))
				System.out.println("engine received " + item.msg);
		}
	}
}
