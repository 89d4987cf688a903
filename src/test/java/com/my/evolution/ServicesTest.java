/*
 * Robolectric tests of MainActivity's service calls: the MRGS user login, bonus payloads held
 * until the server data is ready, local pushes, the support dialog and muting music during phone
 * calls. Each test starts from Game.play() and checks either the messages recorded for a callback
 * name, read through Game.received and Game.last, or the state of Robolectric's shadowed Android
 * services.
 */
package com.my.evolution;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.os.Looper;
import android.telephony.TelephonyManager;

import games.my.mrgs.MRGSUsers;

import java.time.Duration;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class ServicesTest
{
	@Test
	public void loginSetsTheUserAndAnEmptyIdChangesNothing() throws Exception
	{
		MainActivity game = Game.play();
		game.registerOrLoginUserWithId("u42");
		game.registerOrLoginUserWithId("");
		Game.idle();

		assertEquals("u42", MRGSUsers.getInstance().getCurrentUserId());
	}

	@Test
	public void bonusesWaitUntilReadyThenGoAtOnce() throws Exception
	{
		MainActivity game = Game.play();
		game.setBonusInformerData("{\"gold\":5}");
		game.setBonusInformerData("{\"gems\":2}");
		// Nothing may be sent before setIsReadyServerData; after it, the two held payloads go out
		// first and in order, then the new one goes straight through.
		assertTrue(Game.received("IOSCallBonusesFromMRGS").isEmpty());

		game.setIsReadyServerData();
		game.setBonusInformerData("{\"xp\":1}");
		assertEquals(Arrays.asList("{\"gold\":5}", "{\"gems\":2}", "{\"xp\":1}"), Game.received("IOSCallBonusesFromMRGS"));
	}

	@Test
	public void localPushesAreListedCancelledAndFired() throws Exception
	{
		MainActivity game = Game.play();
		game.showLocalPush("Come back", "7", 60);
		game.showLocalPush("Gift", "3", 30);
		// The list is expected to read "3;7;", each id ending in ';', with the push whose id "x"
		// is not a number left out of it.
		game.showLocalPush("Bad", "x", 10);
		game.getNotificationList();
		assertEquals("3;7;", Game.last("IOSCallNotificationList"));

		game.cancelLocalPush("x");
		game.cancelLocalPush("7");
		game.getNotificationList();
		assertEquals("3;", Game.last("IOSCallNotificationList"));

		// Thirty-one seconds passes the 30-second delay of push "3", so it fires: it leaves the
		// list, its message is logged under MainActivity.TAG, and the shadow NotificationManager
		// holds nothing.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(31));
		game.getNotificationList();
		assertEquals("", Game.last("IOSCallNotificationList"));
		assertTrue(ShadowLog.getLogsForTag(MainActivity.TAG).stream().anyMatch(item -> item.msg.equals("msg = Gift")));
		assertEquals(0, shadowOf((NotificationManager) game.getSystemService(Context.NOTIFICATION_SERVICE)).size());
	}

	@Test
	public void supportShowsItsScreen() throws Exception
	{
		Game.play().showMyComSupport();
		Game.idle();

		assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
	}

	@Test
	public void aCallMutesTheMusicUntilIdle() throws Exception
	{
		MainActivity game = Game.play();
		AudioManager audio = (AudioManager) game.getSystemService(Context.AUDIO_SERVICE);
		for (String state : new String[] { TelephonyManager.EXTRA_STATE_RINGING, TelephonyManager.EXTRA_STATE_IDLE, TelephonyManager.EXTRA_STATE_OFFHOOK })
		{
			game.sendBroadcast(new Intent(TelephonyManager.ACTION_PHONE_STATE_CHANGED).putExtra(TelephonyManager.EXTRA_STATE, state));
			Game.idle();
			// Ringing and off-hook must mute the music stream and idle must unmute it; != compares
			// references, and it holds here because state is always one of the same constant
			// objects.
			assertEquals(state != TelephonyManager.EXTRA_STATE_IDLE, audio.isStreamMute(AudioManager.STREAM_MUSIC));
		}
	}
}
