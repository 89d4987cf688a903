// Stand-in for Google's BaseGameUtils GameHelper: signs in to Play Games with the device's first
// "com.google" account (AccountManager); the outcome is posted to the main looper.
package com.google.example.games.basegameutils;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.games.GamesActivityResultCodes;

public class GameHelper
{
	public interface GameHelperListener
	{
		void onSignInFailed(boolean firstRun);
		void onSignInSucceeded();
	}

	public static final int CLIENT_GAMES = 0x01;
	public static final int CLIENT_PLUS = 0x02;
	public static final int CLIENT_SNAPSHOT = 0x08;

	private final Activity mActivity;
	private final GoogleApiClient mClient = new GoogleApiClient();
	private GameHelperListener mListener;
	private boolean mDebugLog;
	private boolean mConnectOnStart = true;
	private boolean mSignInCancelled;

	/** clientsToUse: a mask of the Play services clients; this stand-in has them all. */
	public GameHelper(Activity activity, int clientsToUse)
	{
		mActivity = activity;
	}

	public void enableDebugLog(boolean enabled)
	{
		mDebugLog = enabled;
	}

	public void setConnectOnStart(boolean connectOnStart)
	{
		mConnectOnStart = connectOnStart;
	}

	public void setup(GameHelperListener listener)
	{
		mListener = listener;
	}

	/** Signs in by itself, unless that is turned off, sign-in was cancelled or the client is still connected. */
	public void onStart(Activity activity)
	{
		if (mConnectOnStart && !mSignInCancelled && !mClient.isConnected())
			connect(true);
	}

	/** Lets go of the connection; the next onStart signs in again. */
	public void onStop()
	{
		disconnect();
	}

	public void beginUserInitiatedSignIn()
	{
		mSignInCancelled = false;
		// No account picker or consent screen appears; the first Google account is used, where
		// GameHelper lets Play services resolve sign-in with the user.
		connect(false);
	}

	/** A Play Games screen that demands a reconnect: the client reconnects at once to the device's account, if any. */
	public void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		if (resultCode == GamesActivityResultCodes.RESULT_RECONNECT_REQUIRED)
			mClient.connect(deviceAccount());
	}

	public boolean isSignedIn()
	{
		return mClient.isConnected();
	}

	public GoogleApiClient getApiClient()
	{
		return mClient;
	}

	public void setSignInCancelled()
	{
		mSignInCancelled = true;
	}

	public void disconnect()
	{
		mClient.connect(null);
	}

	private String deviceAccount()
	{
		Account[] accounts = AccountManager.get(mActivity).getAccountsByType("com.google");
		return accounts.length == 0 ? null : accounts[0].name;
	}

	/** A failure on start is the first run's; a user-initiated one is not. */
	private void connect(final boolean onStart)
	{
		new Handler(Looper.getMainLooper()).post(() -> {
			// Fails only when the device has no Google account; Play services can also fail over
			// consent, network or setup.
			mClient.connect(deviceAccount());
			if (mDebugLog)
				Log.d("GameHelper", "sign-in " + (mClient.isConnected() ? "as " + mClient.getAccountName() : "failed"));
			if (mClient.isConnected())
				mListener.onSignInSucceeded();
			else
				mListener.onSignInFailed(onStart);
		});
	}
}
