// Stand-in for an MRGS social network: it signs in with the device's first account of its type
// (AccountManager). Profile = the account's name and user data, tokens = its auth tokens.
package games.my.mrgs.authentication;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import games.my.mrgs.MRGSError;
import games.my.mrgs.MRGService;

import java.util.Arrays;

public class MRGSAuthentication
{
	public interface UserCallback
	{
		void onSuccess(MRGSUser user);
		void onError(MRGSError error);
	}

	public interface AccessTokenCallback
	{
		void onResult(MRGSAccessToken token, MRGSError error);
	}

	private final String mSocialId;
	private final String mAccountType;
	private Account mAccount;

	public MRGSAuthentication(String socialId, String accountType)
	{
		mSocialId = socialId;
		mAccountType = accountType;
	}

	public String getSocialId()
	{
		return mSocialId;
	}

	/** Signed in while the account is still on the device. */
	public boolean isLoggedIn()
	{
		return mAccount != null && Arrays.asList(manager(null).getAccountsByType(mAccountType)).contains(mAccount);
	}

	public void login(Activity activity, MRGSLoginCallback callback)
	{
		Account[] accounts = manager(activity).getAccountsByType(mAccountType);
		if (accounts.length == 0)
		{
			post(() -> callback.onError(new MRGSError(1, "No " + mAccountType + " account")));
			return;
		}
		mAccount = accounts[0];
		post(() -> callback.onSuccess(new MRGSCredentials(mSocialId)));
	}

	public void logout()
	{
		mAccount = null;
	}

	public void getCurrentUser(UserCallback callback)
	{
		if (!isLoggedIn())
		{
			post(() -> callback.onError(notLoggedIn()));
			return;
		}
		AccountManager manager = manager(null);
		String name = mAccount.name;
		MRGSUser user = new MRGSUser(name, name.split("@")[0], manager.getUserData(mAccount, "full_name"),
				manager.getUserData(mAccount, "avatar"));
		post(() -> callback.onSuccess(user));
	}

	public void getAccessToken(AccessTokenCallback callback)
	{
		if (!isLoggedIn())
		{
			post(() -> callback.onResult(null, notLoggedIn()));
			return;
		}
		AccountManager manager = manager(null);
		MRGSAccessToken token = new MRGSAccessToken(manager.peekAuthToken(mAccount, "access_token"),
				manager.peekAuthToken(mAccount, "token_secret"));
		post(() -> callback.onResult(token, null));
	}

	private MRGSError notLoggedIn()
	{
		return new MRGSError(2, mSocialId + " is not logged in");
	}

	private static AccountManager manager(Activity activity)
	{
		return AccountManager.get(activity != null ? activity : MRGService.getInstance().getCurrentActivity());
	}

	private static void post(Runnable task)
	{
		new Handler(Looper.getMainLooper()).post(task);
	}
}
