// Stand-in for the MRGS SDK's showcase of the maker's games: the items added to it are listed in a plain
// dialog, and each addition tells the listener how many new items it brought.
package games.my.mrgs.showcase;

import android.app.Activity;
import android.app.AlertDialog;
import android.os.Handler;
import android.os.Looper;

import games.my.mrgs.MRGService;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public final class MRGSShowcase
{
	public interface OnNewContentListener
	{
		void onNewContent(int newContentCount);
	}

	private static final MRGSShowcase sInstance = new MRGSShowcase();
	private final List<String> mItems = new ArrayList<String>();
	private OnNewContentListener mListener;

	public static MRGSShowcase getInstance()
	{
		return sInstance;
	}

	public void setOnNewContentListener(OnNewContentListener listener)
	{
		mListener = listener;
	}

	/** What the showcase's server publishes. */
	public void addContent(String... items)
	{
		mItems.addAll(Arrays.asList(items));
		new Handler(Looper.getMainLooper()).post(() -> mListener.onNewContent(items.length));
	}

	public void showContent()
	{
		final Activity activity = MRGService.getInstance().getCurrentActivity();
		final String[] items = mItems.toArray(new String[0]);
		activity.runOnUiThread(() -> new AlertDialog.Builder(activity).setTitle("Showcase").setItems(items, null).show());
	}
}
