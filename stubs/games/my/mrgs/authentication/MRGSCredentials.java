// Stand-in for the MRGS SDK's sign-in result: the network that signed in.
package games.my.mrgs.authentication;

public class MRGSCredentials
{
	private final String mSocialId;

	public MRGSCredentials(String socialId)
	{
		mSocialId = socialId;
	}

	public String getSocialId()
	{
		return mSocialId;
	}
}
