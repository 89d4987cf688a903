// Stand-in for the MRGS SDK's server data: the bonus informer answers, on the main looper,
// with a map of the fields of the JSON object it was sent.
package games.my.mrgs;

import android.os.Handler;
import android.os.Looper;

import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

public final class MRGSServerData
{
	public interface MRGSServerDataDelegate
	{
		void loadServerDataDidFinished(MRGSMap result);

		void loadPromoBannersDidFinished(MRGSMap result);
	}

	private static final MRGSServerData sInstance = new MRGSServerData();
	private MRGSServerDataDelegate mDelegate;

	public static MRGSServerData getInstance()
	{
		return sInstance;
	}

	public void setDelegate(MRGSServerDataDelegate delegate)
	{
		mDelegate = delegate;
	}

	public void bonusInformer(String json)
	{
		final MRGSMap result = new MRGSMap();
		try
		{
			JSONObject object = new JSONObject(json);
			for (Iterator<String> keys = object.keys(); keys.hasNext();)
			{
				String key = keys.next();
				result.put(key, object.get(key));
			}
		}
		catch (JSONException e)
		{
			MRGSLog.error("bonusInformer: " + e.getMessage());
			return;
		}
		final MRGSServerDataDelegate delegate = mDelegate;
		if (delegate != null)
			new Handler(Looper.getMainLooper()).post(() -> delegate.loadServerDataDidFinished(result));
	}
}
