// Stand-in for the Unity engine's player view (the engine itself is not rebuilt here).
// The game's scripts would receive UnitySendMessage; this stand-in logs each message under the tag "Unity".
package com.unity3d.player;

import android.app.Activity;
import android.content.Context;
import android.util.Log;
import android.view.View;

public class UnityPlayer extends View
{
	public static Activity currentActivity;

	public UnityPlayer(Context context)
	{
		super(context);
	}

	/** Logged as "<gameObject>.<method>: <data>", what the game's script would be handed. */
	public static void UnitySendMessage(String gameObject, String method, String data)
	{
		Log.i("Unity", gameObject + "." + method + ": " + data);
	}

	/**
	 * Only logs; Unity's player hands the focus change on to the engine.
	 */
	public void windowFocusChanged(boolean hasFocus)
	{
		Log.d("Unity", "windowFocusChanged " + hasFocus);
	}
}
