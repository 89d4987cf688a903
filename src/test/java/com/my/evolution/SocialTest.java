/*
 * Robolectric tests of MainActivity's social-network calls, run against accounts placed on the
 * shadow AccountManager. Each answer is read back as JSON from the last message recorded for its
 * callback name: a success carries "data", and a failure goes to IOSCallNetworkError with "action"
 * and "error". For "fb", the error text names the account type com.facebook.auth.login.
 */
package com.my.evolution;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SocialTest
{
	private static final String FB = "com.facebook.auth.login";

	/** An account on the device, its avatar and tokens named after it. */
	private static void account(String name, String type)
	{
		Account account = new Account(name, type);
		AccountManager manager = AccountManager.get(RuntimeEnvironment.getApplication());
		// Tests expect the avatar and tokens set below to come back as "pic-", "token-" and
		// "secret-" followed by the account name.
		shadowOf(manager).addAccount(account);
		manager.setUserData(account, "avatar", "pic-" + name);
		manager.setAuthToken(account, "access_token", "token-" + name);
		manager.setAuthToken(account, "token_secret", "secret-" + name);
	}

	private static String data(String method) throws Exception
	{
		// getString throws when "data" is missing, so a failure message read here fails the test
		// instead of returning a value.
		return new JSONObject(Game.last(method)).getString("data");
	}

	private static String error(String key) throws Exception
	{
		return new JSONObject(Game.last("IOSCallNetworkError")).getString(key);
	}

	@Test
	public void authorizationErrors() throws Exception
	{
		MainActivity game = Game.play();
		game.getSocialAuthorization("fb");
		assertEquals("IOSCallNetworkAuthorization", error("action"));
		// With no fb account on the device, authorization fails and names the missing account
		// type; a network name that is not known gives "Invalid network".
		assertEquals("No " + FB + " account", error("error"));
		game.getSocialAuthorization("xx");
		assertEquals("Invalid network", error("error"));
	}

	@Test
	public void signInStatusAndLogout() throws Exception
	{
		account("bea@fb.com", FB);
		MainActivity game = Game.play();
		game.getSocialAuthorizationStatus("fb");
		// An account on the device is not enough: the status stays "false" until
		// getSocialAuthorization succeeds, and logoutCurrentUser turns it back to "false".
		assertEquals("false", data("IOSCallNetworkAuthorizationStatus"));
		game.getSocialAuthorization("fb");
		assertEquals("true", data("IOSCallNetworkAuthorization"));
		game.getSocialAuthorizationStatus("fb");
		assertEquals("true", data("IOSCallNetworkAuthorizationStatus"));
		game.logoutCurrentUser("fb");
		game.getSocialAuthorizationStatus("fb");
		assertEquals("false", data("IOSCallNetworkAuthorizationStatus"));
	}

	@Test
	public void userIdNameAndPicture() throws Exception
	{
		account("cid@fb.com", FB);
		MainActivity game = Game.play();
		game.getSocialUserId("fb");
		assertEquals("IOSCallNetworkUserId", error("action"));
		assertEquals("fb is not logged in", error("error"));
		game.getSocialAuthorization("fb");
		Game.idle();
		game.getSocialUserId("fb");
		assertEquals("cid@fb.com", data("IOSCallNetworkUserId"));
		game.getSocialUserName("fb");
		assertEquals("cid", data("IOSCallNetworkUserName"));
		game.getSocialUserPicture("fb");
		assertEquals("pic-cid@fb.com", data("IOSCallNetworkUserPicture"));
	}

	@Test
	public void accessTokenAndSecret() throws Exception
	{
		account("dan@fb.com", FB);
		MainActivity game = Game.play();
		game.getSocialAuthorization("fb");
		Game.idle();
		game.getSocialAccessToken("fb");
		assertEquals("token-dan@fb.com", data("IOSCallNetworkAccessToken"));
		game.getSocialAccessSecret("fb");
		assertEquals("secret-dan@fb.com", data("IOSCallNetworkAccessSecret"));
	}

	@Test
	public void googleSignInLinksGooglePlus() throws Exception
	{
		account("eve@gmail.com", "com.google");
		MainActivity game = Game.play();
		game.getSocialAuthorizationStatus("GooglePlus");
		// A "com.google" account reports "true" without any getSocialAuthorization call, which fb
		// requires.
		assertEquals("true", data("IOSCallNetworkAuthorizationStatus"));
		game.getSocialUserId("GooglePlus");
		assertEquals("eve@gmail.com", data("IOSCallNetworkUserId"));
	}
}
