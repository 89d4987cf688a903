/*
 * Tests Google sign-in, achievements, leaderboards, reconnects and cloud saves through
 * MainActivity, with the device's Google account set in Robolectric's AccountManager shadow.
 * signIn with a null activity only sets the account, so the next launch signs in with it; with an
 * activity it also requests authorization. Status and save sync are seen as engine messages, and
 * the achievement and leaderboard screens as activities started for request 2001.
 */
package com.my.evolution;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.Intent;

import com.google.android.gms.games.GamesActivityResultCodes;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class GoogleTest
{
	static final String STATUS = "IOSCallSocialAuthorizationStatusChanged";
	static final String SYNC = "IOSCallDataInIcloudUpdated";
	static final String SAVE = "commyevolutionsavegame";

	/** Sets the device's Google account (or none), then signs in. */
	private static void signIn(MainActivity activity, String name)
	{
		var accounts = shadowOf(AccountManager.get(RuntimeEnvironment.getApplication()));
		// Accounts are cleared first, so a null name leaves the device with none, which counts as
		// signed out.
		accounts.removeAllAccounts();
		if (name != null)
			accounts.addAccount(new Account(name, "com.google"));
		if (activity != null)
			activity.getGplusAuthorization();
		Game.idle();
	}

	/** The last screen started, for request 2001. */
	private static Intent shown(MainActivity activity)
	{
		Game.idle();
		var started = shadowOf(activity).getNextStartedActivityForResult();
		// The request code is asserted, so an unrelated started activity fails the test.
		assertEquals(2001, started.requestCode);
		return started.intent;
	}

	@Test
	public void signIn() throws Exception
	{
		var activity = Game.play();
		assertEquals("gplus=0", Game.last(STATUS));
		assertEquals(0, activity.getGplusAuthorizationStatus());
		signIn(activity, "ann@g.com");
		// The status goes from 0 to 2 once the account exists.
		assertEquals(2, activity.getGplusAuthorizationStatus());
		int synced = Game.received(SYNC).size();
		activity = Game.play();
		assertEquals("gplus=2", Game.last(STATUS));
		// A signed-in launch reports status 2 and adds two sync messages.
		assertEquals(synced + 2, Game.received(SYNC).size());
		assertEquals("ann@g.com", activity.getAccountName());
	}

	@Test
	public void backgroundAndBack() throws Exception
	{
		signIn(null, "gus@g.com");
		var controller = Game.launch(true);
		controller.get().setUnityCallbackClassName(Game.ENGINE);
		assertEquals("gplus=2", Game.last(STATUS));
		controller.pause().stop();
		// Stopping drops the status to 0; resuming signs in again and reports 2.
		assertEquals(0, controller.get().getGplusAuthorizationStatus());
		controller.start().resume();
		assertEquals("gplus=2", Game.last(STATUS));
	}

	@Test
	public void achievements() throws Exception
	{
		signIn(null, "bob@g.com");
		var activity = Game.play();
		activity.unlockAchievement("a1");
		activity.incrementAchievement("a2");
		activity.resetAchievement("a2");
		activity.incrementAchievement("a2");
		activity.submitScore(50);
		activity.submitScore(30);
		activity.showAchievements();
		var shown = shown(activity);
		assertEquals("[a1]", shown.getStringArrayListExtra("unlocked").toString());
		// Increment, reset, increment leaves a2 at one step.
		assertEquals(1, shown.getBundleExtra("steps").getInt("a2"));
		activity.showLeaderboard();
		// Of the scores 50 and 30, the screen shows 50.
		assertEquals(50, shown(activity).getLongExtra("score", 0));
	}

	@Test
	public void signedOut() throws Exception
	{
		signIn(null, "cy@g.com");
		var activity = Game.play();
		signIn(activity, null);
		activity.unlockAchievement("a1");
		activity.submitScore(10);
		activity.showAchievements();
		Game.idle();
		// While signed out, no screen starts for request 2001.
		assertNotEquals(2001, shadowOf(activity).peekNextStartedActivityForResult().requestCode);

		signIn(null, "cy@g.com");
		activity.showLeaderboard();
		// After signing back in, the screens show no score and nothing unlocked, so what was done
		// while signed out was not kept.
		assertEquals(-1, shown(activity).getLongExtra("score", -1));
		assertTrue(shown(activity).getStringArrayListExtra("unlocked").isEmpty());
	}

	@Test
	public void reconnect() throws Exception
	{
		signIn(null, "dee@g.com");
		var activity = Game.play();
		for (String account : new String[] { "dee@g.com", "eve@g.com" })
		{
			assertNull(Game.last("IOSCallGotoStartMenu"));
			activity.showAchievements();
			var shown = shown(activity);
			signIn(null, account);
			// A reconnect-required result with the same account leaves the start menu alone; with
			// a different account it sends the game there.
			shadowOf(activity).receiveResult(shown, GamesActivityResultCodes.RESULT_RECONNECT_REQUIRED, null);
		}
		assertEquals("restart", Game.last("IOSCallGotoStartMenu"));
	}

	@Test
	public void cloudSave() throws Exception
	{
		signIn(null, "fay@g.com");
		var activity = Game.play();
		var stub = activity.getRequestsStub();
		signIn(activity, null);
		stub.save(SAVE, "one");
		signIn(activity, "fay@g.com");
		// The count is taken after the first reconciliation, so only the second sign-in's messages
		// are compared.
		int synced = Game.received(SYNC).size();

		signIn(activity, null);
		stub.save(SAVE, "two");
		signIn(activity, "fay@g.com");
		assertEquals(synced + 2, Game.received(SYNC).size());
		// Local "two" differed from the cloud's "one", so sign-in overwrote it with the cloud copy
		// and added two sync messages.
		assertEquals("one", stub.load(SAVE));
	}
}
