/*
 * Robolectric tests that drive MainActivity's ad, consent, CCPA and showcase calls through
 * Game.play. They check the messages the engine receives, the dialogs shown, and the consent
 * values logged under the IronSource tag. The consent and CCPA tests set Locale.setDefault before
 * launching, because the region comes from the locale.
 */
package com.my.evolution;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.DialogInterface;

import games.my.mrgs.showcase.MRGSShowcase;

import java.util.Locale;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class AdsTest
{
	@Test
	public void rewardedVideo() throws Exception
	{
		MainActivity game = Game.play();
		assertTrue(game.isVideoAdAvailable());
		game.showVideoAd();
		// The first show pays out, giving one GivePrize message with empty data.
		assertEquals("", Game.last("IOSCallVideoAdGivePrize"));
		assertTrue(game.isVideoAdAvailable());
		game.showVideoAd();
		// The second show is cancelled through its dialog, and the test expects a NoPrize message
		// rather than a prize.
		ShadowDialog.getLatestDialog().cancel();
		// The third show finds no ad and reports the error text, so GivePrize stays at one
		// message.
		game.showVideoAd();
		assertEquals("", Game.last("IOSCallVideoAdNoPrize"));
		assertEquals("No ads to show", Game.last("IOSCallVideoAdError"));
		assertEquals(1, Game.received("IOSCallVideoAdGivePrize").size());
	}

	@Test
	public void fullscreenAds() throws Exception
	{
		MainActivity game = Game.play();
		game.initAdman("key");
		game.admanStartShow();
		assertEquals("true", Game.last("IOSCallAdmanLoadBannersDidFinished"));
		game.admanShow();
		Dialog ad = ShadowDialog.getLatestDialog();
		assertTrue(ad.isShowing());
		ad.dismiss();
		// Dismissing the ad adds a second LoadBannersDidFinished message after the one from
		// admanStartShow.
		assertEquals(2, Game.received("IOSCallAdmanLoadBannersDidFinished").size());

		MainActivity next = Game.play();
		next.admanFullscreen();
		// A fresh launch must build its own dialog rather than reuse the first activity's.
		assertNotSame(ad, ShadowDialog.getLatestDialog());
		assertTrue(ShadowDialog.getLatestDialog().isShowing());
	}

	@Test
	public void consent() throws Exception
	{
		Locale.setDefault(Locale.GERMANY);
		MainActivity game = Game.play();
		assertTrue(game.shouldShowAdsPrefs());
		// Germany is in MRGSDidomiController's list, so with nothing stored the launch passes
		// false to the network.
		assertEquals("consent false", consentGiven());
		choose(game, DialogInterface.BUTTON_POSITIVE);
		assertEquals("consent true", consentGiven());
		// The log is cleared, so the next check sees only what the new launch passes, which must
		// be the stored true.
		ShadowLog.clear();
		game = Game.play();
		assertEquals("consent true", consentGiven());
		choose(game, DialogInterface.BUTTON_NEGATIVE);
		assertEquals("consent false", consentGiven());
		Locale.setDefault(Locale.US);
		// A US locale is outside the list, so no preferences are offered.
		assertFalse(game.shouldShowAdsPrefs());
	}

	private static void choose(MainActivity game, int button)
	{
		game.showAdsPrefs();
		// The looper is run after the click, so the choice is stored and passed on before it is
		// read.
		ShadowAlertDialog.getLatestAlertDialog().getButton(button).performClick();
		Game.idle();
	}

	/** The last consent the ad network was handed. */
	private static String consentGiven()
	{
		String last = null;
		// Keeps the last match, so earlier consents in the log don't count; returns null if there
		// is none.
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("IronSource"))
			if (item.msg.startsWith("consent"))
				last = item.msg;
		return last;
	}

	@Test
	public void ccpa() throws Exception
	{
		Locale.setDefault(Locale.US);
		MainActivity game = Game.play();
		assertTrue(game.shouldShowCCPAButton());
		assertFalse(game.getCurrentCCPAUserPrefrences());
		game.setUserChangedCCPAPrefrences(true);
		assertTrue(game.getCurrentCCPAUserPrefrences());
		game.setUserChangedCCPAPrefrences(false);
		assertFalse(game.getCurrentCCPAUserPrefrences());
		Locale.setDefault(Locale.FRANCE);
		assertFalse(game.shouldShowCCPAButton());
	}

	@Test
	public void showcase() throws Exception
	{
		MainActivity game = Game.play();
		game.openShowCase();
		assertTrue(ShadowDialog.getLatestDialog().isShowing());
		MRGSShowcase.getInstance().addContent();
		// Content with no items sends nothing; one item sends one NewGCContent message.
		assertEquals(0, Game.received("IOSCallNewGCContent").size());
		MRGSShowcase.getInstance().addContent("Evolution 2");
		assertEquals(1, Game.received("IOSCallNewGCContent").size());
	}
}
