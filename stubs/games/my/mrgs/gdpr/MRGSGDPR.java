// Stand-in for the MRGS SDK's privacy part: the CCPA preference, kept in preferences (1 until the player
// opts out); its button shows where the device's country is the US.
package games.my.mrgs.gdpr;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.Locale;

public final class MRGSGDPR
{
	private static final MRGSGDPR sInstance = new MRGSGDPR();
	private static final String KEY = "ccpa";

	public static MRGSGDPR getInstance()
	{
		return sInstance;
	}

	private static SharedPreferences prefs(Context context)
	{
		return context.getSharedPreferences("mrgs_gdpr", Context.MODE_PRIVATE);
	}

	public boolean shouldShowCCPAButton(Context context)
	{
		return "US".equals(Locale.getDefault().getCountry());
	}

	public void setUserChangedCCPAPreferences(Context context, int preference)
	{
		prefs(context).edit().putInt(KEY, preference).apply();
	}

	public int getCurrentCCPAUserPreference(Context context)
	{
		return prefs(context).getInt(KEY, 1);
	}
}
