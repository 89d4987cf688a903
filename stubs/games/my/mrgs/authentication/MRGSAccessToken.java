// Stand-in for the MRGS SDK's access token: a token and its secret.
package games.my.mrgs.authentication;

public class MRGSAccessToken
{
	private final String mToken;
	private final String mSecret;

	public MRGSAccessToken(String token, String secret)
	{
		mToken = token;
		mSecret = secret;
	}

	public String getAccessToken()
	{
		return mToken;
	}

	public String getTokenSecret()
	{
		return mSecret;
	}
}
