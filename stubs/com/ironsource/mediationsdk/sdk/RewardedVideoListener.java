// Stand-in for ironSource's rewarded-video listener: the events of a shown video.
package com.ironsource.mediationsdk.sdk;

import com.ironsource.mediationsdk.logger.IronSourceError;

/**
 * ironSource's listener also has opened, started, ended, clicked and availability-changed events.
 */
public interface RewardedVideoListener
{
	void onRewardedVideoAdRewarded();

	void onRewardedVideoAdClosed();

	void onRewardedVideoAdShowFailed(IronSourceError error);
}
