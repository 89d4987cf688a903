// Stand-in for the MRGS SDK's push handler: it keeps the delegate told of notifications.
package games.my.mrgs.notifications;

import games.my.mrgs.MRGSMap;

public final class MRGSPushNotificationHandler
{
	public interface MRGSPushNotificationDelegate
	{
		void clickOnNotification(int id, String title, String text, MRGSMap map, boolean isLocal);

		void receivedNotification(int id, String title, String text, MRGSMap map, boolean isLocal);
	}

	static MRGSPushNotificationDelegate sDelegate;

	private MRGSPushNotificationHandler() {}

	public static void setDelegate(MRGSPushNotificationDelegate delegate)
	{
		sDelegate = delegate;
	}
}
