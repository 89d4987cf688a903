// Stand-in for the MRGS SDK's log.
package games.my.mrgs;

import android.util.Log;

public final class MRGSLog
{
	private MRGSLog() {}

	public static void error(String message)
	{
		Log.e("MRGS", message);
	}
}
