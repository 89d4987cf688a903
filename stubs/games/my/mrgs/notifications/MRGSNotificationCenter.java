// Stand-in for the MRGS SDK's notification center: it keeps local pushes by id and, at each one's
// fire time, posts it as an Android notification, drops it and tells the push delegate.
package games.my.mrgs.notifications;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;

import games.my.mrgs.MRGS;
import games.my.mrgs.MRGSMap;
import games.my.mrgs.MRGService;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public final class MRGSNotificationCenter
{
	private static final String CHANNEL = "local";
	private static final MRGSNotificationCenter sInstance = new MRGSNotificationCenter();
	private final Map<Integer, MRGSPushNotification> mPushes = new TreeMap<Integer, MRGSPushNotification>();

	public static MRGSNotificationCenter getInstance()
	{
		return sInstance;
	}

	public List<MRGSPushNotification> getAllLocalPushes()
	{
		return new ArrayList<MRGSPushNotification>(mPushes.values());
	}

	/** A push with the id of a pending one replaces it. */
	public void addLocalPush(final MRGSPushNotification push)
	{
		final Context context = MRGService.getInstance().getCurrentActivity().getApplicationContext();
		mPushes.put(push.mId, push);
		long delay = (push.mFireTime - MRGS.timeUnix()) * 1000L;
		new Handler(Looper.getMainLooper()).postDelayed(() -> fire(context, push), Math.max(0, delay));
	}

	public void removeLocalPush(int id)
	{
		mPushes.remove(id);
	}

	private void fire(Context context, MRGSPushNotification push)
	{
		if (mPushes.get(push.mId) != push)
			return;
		mPushes.remove(push.mId);
		String title = context.getApplicationInfo().loadLabel(context.getPackageManager()).toString();
		NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		Notification.Builder builder;
		if (Build.VERSION.SDK_INT >= 26)
		{
			manager.createNotificationChannel(new NotificationChannel(CHANNEL, title, NotificationManager.IMPORTANCE_DEFAULT));
			builder = new Notification.Builder(context, CHANNEL);
		}
		else
			builder = new Notification.Builder(context);
		manager.notify(push.mId, builder.setSmallIcon(android.R.drawable.ic_dialog_info)
				.setContentTitle(title).setContentText(push.mText).setAutoCancel(true).build());
		MRGSMap map = new MRGSMap();
		map.put("id", push.mId);
		map.put("message", push.mText);
		if (MRGSPushNotificationHandler.sDelegate != null)
			MRGSPushNotificationHandler.sDelegate.receivedNotification(push.mId, title, push.mText, map, true);
	}
}
