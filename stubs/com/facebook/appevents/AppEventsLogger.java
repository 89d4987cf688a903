// Stand-in for Facebook's app events: each event and purchase is logged at once under the tag
// "AppEventsLogger", as "event <name>" and "purchase <amount> <currency code>".
package com.facebook.appevents;

import android.app.Application;
import android.content.Context;
import android.util.Log;

import java.math.BigDecimal;
import java.util.Currency;

public class AppEventsLogger
{
	private static final String TAG = "AppEventsLogger";

	public static AppEventsLogger newLogger(Context context)
	{
		return new AppEventsLogger();
	}

	public static void activateApp(Application application)
	{
		// Only a log line; Facebook would record an app activation event.
		Log.i(TAG, "activate " + application.getPackageName());
	}

	/** Events are logged at once, so nothing is left to flush when the app stops. */
	public static void onContextStop()
	{
	}

	public void logEvent(String eventName)
	{
		Log.i(TAG, "event " + eventName);
	}

	public void logPurchase(BigDecimal amount, Currency currency)
	{
		Log.i(TAG, "purchase " + amount.toPlainString() + " " + currency.getCurrencyCode());
	}
}
