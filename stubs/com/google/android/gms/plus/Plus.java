// Stand-in for Google+ sign-in's account API: the name of the account the client is connected to.
package com.google.android.gms.plus;

import com.google.android.gms.common.api.GoogleApiClient;

public final class Plus
{
	public static final class AccountApi
	{
		/** Fails when the client is not connected. */
		public static String getAccountName(GoogleApiClient client)
		{
			return client.getAccountName();
		}
	}
}
