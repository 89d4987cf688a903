// Stand-in for androidx.core's ContextCompat (an AAR that Maven does not put on a class path):
// the one call the app makes, handed on to the platform.
package androidx.core.content;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

public final class ContextCompat
{
	public static final int RECEIVER_NOT_EXPORTED = Context.RECEIVER_NOT_EXPORTED;

	private ContextCompat() {}

	public static Intent registerReceiver(Context context, BroadcastReceiver receiver, IntentFilter filter, int flags)
	{
		// Flags pass unchecked; androidx demands exactly one export flag.
		return context.registerReceiver(receiver, filter, flags);
	}
}
