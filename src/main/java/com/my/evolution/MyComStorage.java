/*
 * Maps the two supported network names to fixed MRGSAuthentication instances and links one by
 * logging in and then fetching the current user. linkSocial runs a two-step chain through one
 * local callback object: login success asks for the user, user success reports its id, and an
 * error from either step reaches the caller with the network name.
 */
package com.my.evolution;

import games.my.mrgs.MRGSError;
import games.my.mrgs.authentication.MRGSAuthentication;
import games.my.mrgs.authentication.MRGSCredentials;
import games.my.mrgs.authentication.MRGSLoginCallback;
import games.my.mrgs.authentication.MRGSUser;

/** The player's storage: it knows the social networks by name and links their accounts. */
public class MyComStorage
{
	public interface LinkCallback
	{
		void onLink(String userId);
		void onError(String network, String error, int code);
	}

	private static final MRGSAuthentication FACEBOOK = new MRGSAuthentication("fb", "com.facebook.auth.login");
	private static final MRGSAuthentication GOOGLE = new MRGSAuthentication("GooglePlus", "com.google");

	/** The network of that name ("fb", "GooglePlus"), or null. */
	public static MRGSAuthentication getSocial(String name)
	{
		// The match is exact and case-sensitive, so "FB" or null gives null.
		return "fb".equals(name) ? FACEBOOK : "GooglePlus".equals(name) ? GOOGLE : null;
	}

	/** Signs in to the network with the device's account of it, and hands on that user's id. */
	public void linkSocial(final String name, final LinkCallback callback)
	{
		final MRGSAuthentication social = getSocial(name);
		if (social == null)
		{
			// An unknown name fails at once with code 0, and no login starts.
			callback.onError(name, "Invalid network", 0);
			return;
		}
		// One Link serves both steps, because it implements both callback types and the two
		// onSuccess overloads differ only by argument type.
		class Link implements MRGSLoginCallback, MRGSAuthentication.UserCallback
		{
			@Override
			public void onSuccess(MRGSCredentials credentials)
			{
				social.getCurrentUser(this);
			}

			@Override
			public void onSuccess(MRGSUser user)
			{
				callback.onLink(user.getUserId());
			}

			@Override
			public void onError(MRGSError error)
			{
				callback.onError(name, error.getErrorText(), error.getErrorCode());
			}
		}
		social.login(null, new Link());
	}
}
