// Stand-in for the MRGS SDK's users: it keeps the current user id in memory.
package games.my.mrgs;

public final class MRGSUsers
{
	private static final MRGSUsers sInstance = new MRGSUsers();
	private String mUserId;

	public static MRGSUsers getInstance()
	{
		return sInstance;
	}

	public void setUserId(String userId)
	{
		mUserId = userId;
	}

	public String getCurrentUserId()
	{
		return mUserId;
	}
}
