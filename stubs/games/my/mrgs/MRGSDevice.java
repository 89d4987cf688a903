// Stand-in for the MRGS SDK's device info: the open UDID is a random id made once and kept in the
// app's preferences. The answer is posted to the main looper.
package games.my.mrgs;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;

import java.util.UUID;

public final class MRGSDevice
{
	public interface CallbackOpenUDID
	{
		void result(String openUDID);
	}

	private static final MRGSDevice sInstance = new MRGSDevice();

	public static MRGSDevice getInstance()
	{
		return sInstance;
	}

	public void getOpenUDID(CallbackOpenUDID callback)
	{
		SharedPreferences prefs = MRGService.getInstance().getCurrentActivity()
				.getApplicationContext().getSharedPreferences("mrgs_device", Context.MODE_PRIVATE);
		String id = prefs.getString("open_udid", null);
		if (id == null)
		{
			id = UUID.randomUUID().toString();
			prefs.edit().putString("open_udid", id).apply();
		}
		final String openUDID = id;
		new Handler(Looper.getMainLooper()).post(() -> callback.result(openUDID));
	}
}
