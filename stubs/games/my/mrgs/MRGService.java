// Stand-in for the MRGS SDK's service: it keeps the activity that MainApplication.initMRGS hands it.
package games.my.mrgs;

import android.app.Activity;

public final class MRGService
{
	private static final MRGService sInstance = new MRGService();
	private Activity mCurrentActivity;

	public static MRGService getInstance()
	{
		return sInstance;
	}

	public void setCurrentActivity(Activity activity)
	{
		mCurrentActivity = activity;
	}

	public Activity getCurrentActivity()
	{
		return mCurrentActivity;
	}
}
