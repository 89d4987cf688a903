// Stand-in for the MRGS SDK's fullscreen advertising: a blank ad, loaded in a posted task and shown as a
// plain dialog on the current activity; closing it finishes the show.
package games.my.mrgs.advertising;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Handler;
import android.os.Looper;

import games.my.mrgs.MRGService;

public class MRGSAdvert
{
	public interface LoadDelegate
	{
		void onAdvertisingLoaded();

		void onAdvertisingLoadingError();
	}

	public interface ShowDelegate
	{
		void onAdvertisingFinished(boolean completed);
	}

	private final boolean mTestMode;
	private LoadDelegate mLoadDelegate;
	private ShowDelegate mShowDelegate;
	private boolean mLoaded;

	MRGSAdvert(boolean testMode)
	{
		mTestMode = testMode;
	}

	public void setLoadDelegate(LoadDelegate delegate)
	{
		mLoadDelegate = delegate;
	}

	public void setShowDelegate(ShowDelegate delegate)
	{
		mShowDelegate = delegate;
	}

	public void loadContent()
	{
		new Handler(Looper.getMainLooper()).post(() ->
		{
			mLoaded = true;
			if (mLoadDelegate != null)
				mLoadDelegate.onAdvertisingLoaded();
		});
	}

	/** Shows the loaded ad; with none loaded nothing is shown. */
	public void showContent()
	{
		if (!mLoaded)
			return;
		mLoaded = false;
		Dialog ad = new AlertDialog.Builder(MRGService.getInstance().getCurrentActivity())
				.setTitle(mTestMode ? "Test advertisement" : "Advertisement").create();
		ad.setOnDismissListener(d ->
		{
			if (mShowDelegate != null)
				mShowDelegate.onAdvertisingFinished(true);
		});
		ad.show();
	}
}
