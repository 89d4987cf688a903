// Stand-in for the MRGS SDK's MY.GAMES support screen: a plain dialog.
package games.my.mrgs.support;

import android.app.Activity;
import android.app.AlertDialog;

import games.my.mrgs.MRGSUsers;

public final class MRGSMyGamesSupport
{
	private static final MRGSMyGamesSupport sInstance = new MRGSMyGamesSupport();

	public static MRGSMyGamesSupport getInstance()
	{
		return sInstance;
	}

	public void show(Activity activity)
	{
		String user = MRGSUsers.getInstance().getCurrentUserId();
		new AlertDialog.Builder(activity)
				.setTitle("Support")
				.setMessage("Player: " + (user != null ? user : "guest"))
				.setPositiveButton(android.R.string.ok, null)
				.show();
	}
}
