// Stand-in for the MRGS SDK's metrics: each metric is logged (tag "MRGSMetrics") instead of sent.
package games.my.mrgs;

import android.util.Log;

public final class MRGSMetrics
{
	private MRGSMetrics() {}

	public static void addMetric(int id, int quantity, int type, int subtype)
	{
		Log.i("MRGSMetrics", "metric " + id + " quantity " + quantity + " type " + type + " subtype " + subtype);
	}
}
