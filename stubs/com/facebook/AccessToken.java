// Stand-in for Facebook's access token. No one logs in to Facebook here: the stand-in's Graph store
// answers without a token, so the current token stays null.
package com.facebook;

public final class AccessToken
{
	public static AccessToken getCurrentAccessToken()
	{
		// Always null, even where Facebook would hold a logged-in token.
		return null;
	}
}
