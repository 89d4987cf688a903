/*
 * Robolectric tests of MainActivity's start and lifecycle: the splash dialog, wake lock and launch
 * metric, finishing without the main expansion file, engine messages held until the callback class
 * is set, the exit menu and back key, and device queries. State is read through Robolectric's
 * latest-dialog and latest-wake-lock shadows and the log.
 */
package com.my.evolution;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.view.Menu;

import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.TimeUnit;
import java.util.stream.Collectors;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPowerManager;

@RunWith(RobolectricTestRunner.class)
public class StartTest
{
	@Test
	public void launchShowsTheSplashHoldsTheLockAndLogsTheMetric() throws Exception
	{
		MainActivity activity = Game.launch(true).get();

		assertFalse(activity.isFinishing());
		assertTrue(ShadowDialog.getLatestDialog().isShowing());
		assertTrue(ShadowPowerManager.getLatestWakeLock().isHeld());
		// Only the "metric 362 " prefix is matched; the rest of the line is not checked.
		assertTrue(ShadowLog.getLogsForTag("MRGSMetrics").stream().anyMatch(item -> item.msg.startsWith("metric 362 ")));
	}

	@Test
	public void launchWithoutTheMainExpansionFileFinishes()
	{
		// The main expansion file is missing here, so the activity is expected to finish at once;
		// tearing it down must also dismiss the splash and release the wake lock.
		Game.mount();

		ActivityController<MainActivity> controller = Game.start();
		assertTrue(controller.get().isFinishing());
		controller.pause().stop().destroy();
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		assertFalse(ShadowPowerManager.getLatestWakeLock().isHeld());
	}

	@Test
	public void messagesWaitForTheEngineInOrderThenGoAtOnce() throws Exception
	{
		ActivityController<MainActivity> controller = Game.launch(true);
		// Until the callback class name is set, no message reaches the engine; once it is set, the
		// held messages arrive first and in their queued order.
		assertTrue(Game.received("IOSCallDataInIcloudUpdated").isEmpty());

		controller.get().setUnityCallbackClassName(Game.ENGINE);
		List<String> received = ShadowLog.getLogsForTag("Unity").stream()
				.map(item -> item.msg).filter(msg -> msg.startsWith("Engine.")).collect(Collectors.toList());
		assertEquals(Arrays.asList("Engine.IOSCallDataInIcloudUpdated: commyevolutionsavegame",
				"Engine.IOSCallSocialAuthorizationStatusChanged: gplus=0"), received.subList(0, 2));

		// A stop and restart sends the save-data message once more, now directly, for two in
		// total.
		controller.pause().stop().start();
		assertEquals(2, Game.received("IOSCallDataInIcloudUpdated").size());
	}

	@Test
	public void presentationRemovesTheSplashAndARecreationShowsItAgain() throws Exception
	{
		ActivityController<MainActivity> controller = Game.launch(true);
		Dialog splash = ShadowDialog.getLatestDialog();

		// Recreating dismisses the old splash and shows a new one; after onPresentationInitialized
		// the new splash lasts 499 ms and is gone at 500 ms, and the wake lock goes with it.
		controller.recreate();
		assertFalse(splash.isShowing());
		Dialog again = ShadowDialog.getLatestDialog();
		assertNotEquals(splash, again);
		assertTrue(again.isShowing());

		controller.get().onPresentationInitialized();
		ShadowLooper.idleMainLooper(499, TimeUnit.MILLISECONDS);
		assertTrue(again.isShowing());
		ShadowLooper.idleMainLooper(1, TimeUnit.MILLISECONDS);
		assertFalse(again.isShowing());
		assertFalse(ShadowPowerManager.getLatestWakeLock().isHeld());
	}

	@Test
	public void exitInTheMenuAndBackFinish() throws Exception
	{
		MainActivity activity = Game.launch(true).get();
		Menu menu = new RoboMenu(activity);
		activity.onCreateOptionsMenu(menu);
		assertEquals("Exit", menu.findItem(R.id.exit).getTitle().toString());

		shadowOf(activity).clickMenuItem(R.id.exit);
		assertTrue(activity.isFinishing());

		MainActivity other = Game.launch(true).get();
		other.onBackPressed();
		assertTrue(other.isFinishing());
	}

	@Test
	public void deviceQueriesAnswerFromTheDevice() throws Exception
	{
		MainActivity activity = Game.launch(true).get();
		String obbDir = RuntimeEnvironment.getApplication().getObbDir() + "/";

		assertEquals(Locale.getDefault().getCountry(), activity.getCountry());
		assertEquals(Locale.getDefault().getLanguage(), activity.getLanguage());
		// getServerTime is in seconds and must be within 5 of the clock; each expansion path is
		// getObbDir plus main or patch, ".1.", the package name and ".obb", where 1 is the version
		// code.
		assertEquals(System.currentTimeMillis() / 1000, activity.getServerTime(), 5);
		assertEquals(1, activity.getPackageVersionCode());
		assertEquals(Arrays.asList(obbDir + "main.1.com.my.evolution.obb", obbDir + "patch.1.com.my.evolution.obb"),
				Arrays.asList(activity.getMainObbPath(), activity.getPatchObbPath()));

		Game.idle();
		String udid = activity.getUDID();
		// The UDID must be 36 characters long and must be the same in a second launched activity.
		assertEquals(36, udid.length());
		MainActivity again = Game.launch(true).get();
		Game.idle();
		assertEquals(udid, again.getUDID());
	}
}
