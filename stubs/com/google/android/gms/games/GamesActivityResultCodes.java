// Stand-in for Play Games' result codes of its screens.
package com.google.android.gms.games;

public final class GamesActivityResultCodes
{
	/** The screen left the client in need of a new connection (the account may have changed). */
	public static final int RESULT_RECONNECT_REQUIRED = 10001;
}
