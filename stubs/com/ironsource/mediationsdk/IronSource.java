// Stand-in for ironSource's ad mediation SDK: after init one blank rewarded video is ready at a time,
// shown as a plain dialog that rewards and closes in a posted task unless the player cancels it first.
package com.ironsource.mediationsdk;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.ironsource.mediationsdk.logger.IronSourceError;
import com.ironsource.mediationsdk.sdk.RewardedVideoListener;

import java.util.Arrays;

public final class IronSource
{
	public enum AD_UNIT { REWARDED_VIDEO }

	private static final String TAG = "IronSource";
	private static final Handler sHandler = new Handler(Looper.getMainLooper());
	private static RewardedVideoListener sListener;
	private static Activity sActivity;
	private static boolean sAvailable;

	private IronSource() {}

	public static void init(Activity activity, String appKey, AD_UNIT... adUnits)
	{
		Log.i(TAG, "init " + appKey);
		sActivity = activity;
		if (Arrays.asList(adUnits).contains(AD_UNIT.REWARDED_VIDEO))
			loadRewardedVideo();
	}

	/**
	 * Only logs the consent; ironSource's setConsent passes the consent on to its ad networks.
	 */
	public static void setConsent(boolean consent)
	{
		Log.i(TAG, "consent " + consent);
	}

	public static void setRewardedVideoListener(RewardedVideoListener listener)
	{
		sListener = listener;
	}

	public static void onResume(Activity activity)
	{
		sActivity = activity;
	}

	public static void onPause(Activity activity)
	{
		Log.d(TAG, "onPause");
	}

	public static boolean isRewardedVideoAvailable()
	{
		return sAvailable;
	}

	public static void showRewardedVideo()
	{
		if (!sAvailable)
		{
			sHandler.post(() -> sListener.onRewardedVideoAdShowFailed(new IronSourceError(1, "No ads to show")));
			return;
		}
		sAvailable = false;
		final Dialog video = new AlertDialog.Builder(sActivity).setTitle("Rewarded video").create();
		video.setOnDismissListener(d ->
		{
			sListener.onRewardedVideoAdClosed();
			loadRewardedVideo();
		});
		video.show();
		sHandler.post(() ->
		{
			if (video.isShowing())
			{
				sListener.onRewardedVideoAdRewarded();
				video.dismiss();
			}
		});
	}

	private static void loadRewardedVideo()
	{
		// The next ad is marked ready one main-looper turn later with nothing fetched; ironSource
		// loads its ads over the network.
		sHandler.post(() -> sAvailable = true);
	}
}
