// Stand-in for the Unity engine's activity: it makes the player view, shows it and hands it focus changes.
package com.unity3d.player;

import android.app.Activity;
import android.os.Bundle;

/**
 * Unity's activity also passes pause, resume and destroy to the player.
 */
public class UnityPlayerActivity extends Activity
{
	protected UnityPlayer mUnityPlayer;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		mUnityPlayer = new UnityPlayer(this);
		setContentView(mUnityPlayer);
		UnityPlayer.currentActivity = this;
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus)
	{
		super.onWindowFocusChanged(hasFocus);
		mUnityPlayer.windowFocusChanged(hasFocus);
	}
}
