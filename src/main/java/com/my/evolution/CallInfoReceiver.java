/*
 * Mutes the music stream when the phone-state broadcast reports ringing or an answered call, and
 * unmutes it when the state returns to idle; any other state leaves the volume alone.
 */
package com.my.evolution;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.telephony.TelephonyManager;

/**
 * Phone-state receiver: while a call rings or is taken the game's music stream is muted; back to
 * idle unmutes it.
 */
public class CallInfoReceiver extends BroadcastReceiver
{
	@Override
	public void onReceive(Context context, Intent intent)
	{
		String state = intent.getStringExtra(TelephonyManager.EXTRA_STATE);
		AudioManager audio = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
		// The constants call equals, so a missing EXTRA_STATE (null) matches no branch and the
		// intent is ignored.
		if (TelephonyManager.EXTRA_STATE_RINGING.equals(state) || TelephonyManager.EXTRA_STATE_OFFHOOK.equals(state))
			audio.adjustStreamVolume(AudioManager.STREAM_MUSIC, AudioManager.ADJUST_MUTE, 0);
		else if (TelephonyManager.EXTRA_STATE_IDLE.equals(state))
			audio.adjustStreamVolume(AudioManager.STREAM_MUSIC, AudioManager.ADJUST_UNMUTE, 0);
	}
}
