// Stand-in for the MRGS SDK's local push: a text, an id and a fire time (unix seconds).
package games.my.mrgs.notifications;

public final class MRGSPushNotification
{
	final String mText;
	final int mId;
	final int mFireTime;

	private MRGSPushNotification(String text, int id, int fireTime)
	{
		mText = text;
		mId = id;
		mFireTime = fireTime;
	}

	public static MRGSPushNotification create(String text, int id, int fireTime)
	{
		return new MRGSPushNotification(text, id, fireTime);
	}

	public int getId()
	{
		return mId;
	}
}
