/*
 * Stores a yes-or-no ad consent under one key in the "didomi" preferences and passes each choice
 * to IronSource. Whether to ask is decided by the default locale's country, not by where the
 * device is. showPreferences posts a two-button dialog on MRGService's current activity, and only
 * a button press stores a value, so until then getConsentStatus falls back to the locale default.
 */
package com.my.evolution;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.SharedPreferences;

import com.ironsource.mediationsdk.IronSource;

import games.my.mrgs.MRGService;

import java.util.Arrays;
import java.util.List;
import java.util.Locale;

/** The player's consent to personalised ads: asked where the GDPR applies, kept, and handed to the ad network. */
public final class MRGSDidomiController
{
	private static final String KEY = "ads_consent";
	/** The EU and EEA countries. */
	private static final List<String> EEA = Arrays.asList("AT", "BE", "BG", "HR", "CY", "CZ", "DK", "EE", "FI", "FR",
			"DE", "GR", "HU", "IE", "IT", "LV", "LT", "LU", "MT", "NL", "PL", "PT", "RO", "SK", "SI", "ES", "SE", "IS",
			"LI", "NO");

	private MRGSDidomiController() {}

	private static SharedPreferences prefs()
	{
		// MainApplication.instance() is set in its onCreate, so these methods need the application
		// to exist first.
		return MainApplication.instance().getSharedPreferences("didomi", Context.MODE_PRIVATE);
	}

	/** Until the player chooses, consent is given only where it need not be asked. */
	public static boolean getConsentStatus()
	{
		return prefs().getBoolean(KEY, !isAdsPreferencesEnabled());
	}

	public static boolean isAdsPreferencesEnabled()
	{
		// An empty country from Locale.getDefault() matches no code and so counts as outside the
		// list.
		return EEA.contains(Locale.getDefault().getCountry());
	}

	public static void showPreferences()
	{
		final Activity activity = MRGService.getInstance().getCurrentActivity();
		activity.runOnUiThread(() -> new AlertDialog.Builder(activity)
				.setTitle("Personalised ads")
				.setMessage("May our ad partners use your data to show ads that suit you?")
				.setPositiveButton("Agree", (d, which) -> setConsent(true))
				.setNegativeButton("Refuse", (d, which) -> setConsent(false))
				.show());
	}

	private static void setConsent(boolean consent)
	{
		prefs().edit().putBoolean(KEY, consent).apply();
		IronSource.setConsent(consent);
	}
}
