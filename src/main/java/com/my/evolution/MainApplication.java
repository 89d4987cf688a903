/*
 * Holds the single Application instance in a static field for code that has no Context at hand,
 * and wires an activity and its delegates into the MRGS singletons.
 */
package com.my.evolution;

import android.app.Activity;
import android.app.Application;

import games.my.mrgs.MRGSServerData;
import games.my.mrgs.MRGService;
import games.my.mrgs.billing.MRGSBilling;
import games.my.mrgs.billing.MRGSBillingDelegate;
import games.my.mrgs.notifications.MRGSPushNotificationHandler;
import games.my.mrgs.showcase.MRGSShowcase;

public class MainApplication extends Application
{
	private static MainApplication sInstance;

	public static MainApplication instance()
	{
		return sInstance;
	}

	@Override
	public void onCreate()
	{
		super.onCreate();
		// Application.onCreate runs before any activity, and instance() returns null until this
		// line has run.
		sInstance = this;
	}

	/**
	 * Joins the activity to the MRGS parts: each delegate goes to the part that answers it.
	 */
	public void initMRGS(Activity activity,
			MRGSServerData.MRGSServerDataDelegate serverDataDelegate,
			MRGSBillingDelegate billingDelegate,
			MRGSPushNotificationHandler.MRGSPushNotificationDelegate pushDelegate,
			MRGSShowcase.OnNewContentListener showcaseListener)
	{
		// MRGSDidomiController.showPreferences reads this activity back from MRGService, so it
		// must be set before consent is asked; a later call replaces it and every delegate.
		MRGService.getInstance().setCurrentActivity(activity);
		MRGSServerData.getInstance().setDelegate(serverDataDelegate);
		MRGSBilling.getInstance().setDelegate(billingDelegate);
		MRGSPushNotificationHandler.setDelegate(pushDelegate);
		MRGSShowcase.getInstance().setOnNewContentListener(showcaseListener);
	}
}
