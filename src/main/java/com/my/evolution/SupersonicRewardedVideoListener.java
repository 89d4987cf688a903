/*
 * Keeps one flag per show: showVideoAd clears it, the reward event sets it, and the close event
 * reports it to the callback and clears it. If the close arrives before the reward event, the
 * callback is told there is no prize.
 */
package com.my.evolution;

import com.ironsource.mediationsdk.IronSource;
import com.ironsource.mediationsdk.logger.IronSourceError;
import com.ironsource.mediationsdk.sdk.RewardedVideoListener;

/**
 * Turns the ad network's rewarded-video events into the game's result: a close after a reward
 * ends with a prize, a close without one with none, a show failure gives the error.
 */
public class SupersonicRewardedVideoListener implements RewardedVideoListener
{
	public interface Callback
	{
		void onVideoAddError(int debugCode, String debugReason);

		void onVideoAdEnded(boolean bGivePrize);
	}

	private final Callback mCallback;
	private boolean mRewarded;

	public SupersonicRewardedVideoListener(Callback callback)
	{
		mCallback = callback;
	}

	public boolean isVideoAvailable()
	{
		return IronSource.isRewardedVideoAvailable();
	}

	public void showVideoAd()
	{
		mRewarded = false;
		IronSource.showRewardedVideo();
	}

	@Override
	public void onRewardedVideoAdRewarded()
	{
		mRewarded = true;
	}

	@Override
	public void onRewardedVideoAdClosed()
	{
		mCallback.onVideoAdEnded(mRewarded);
		// Cleared after reporting, so a later close without a new reward reports false.
		mRewarded = false;
	}

	@Override
	public void onRewardedVideoAdShowFailed(IronSourceError error)
	{
		// A show failure leaves the flag alone and never calls onVideoAdEnded.
		mCallback.onVideoAddError(error.getErrorCode(), error.getErrorMessage());
	}
}
