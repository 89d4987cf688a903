// Stand-in for Google Play services' API client: the connection to one Google account, or to none
// while it is not connected.
package com.google.android.gms.common.api;

public class GoogleApiClient
{
	private String mAccountName;

	/** Connects to that account; null disconnects. */
	public void connect(String accountName)
	{
		// Connects at once; Play services connects asynchronously.
		mAccountName = accountName;
	}

	public boolean isConnected()
	{
		return mAccountName != null;
	}

	/** Fails when not connected. */
	public String getAccountName()
	{
		if (mAccountName == null)
			throw new IllegalStateException("GoogleApiClient is not connected");
		return mAccountName;
	}
}
