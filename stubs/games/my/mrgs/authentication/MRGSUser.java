// Stand-in for the MRGS SDK's social user profile.
package games.my.mrgs.authentication;

public class MRGSUser
{
	private final String mUserId;
	private final String mNickName;
	private final String mFullName;
	private final String mAvatarUrl;

	public MRGSUser(String userId, String nickName, String fullName, String avatarUrl)
	{
		mUserId = userId;
		mNickName = nickName;
		mFullName = fullName;
		mAvatarUrl = avatarUrl;
	}

	public String getUserId()
	{
		return mUserId;
	}

	public String getNickName()
	{
		return mNickName;
	}

	public String getFullName()
	{
		return mFullName;
	}

	public String getAvatarUrl()
	{
		return mAvatarUrl;
	}
}
