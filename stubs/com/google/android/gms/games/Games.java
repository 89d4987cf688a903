// Stand-in for Google Play Games services: per account, in memory, the unlocked achievements, their
// steps, the best score of each leaderboard and the saved games by name.
package com.google.android.gms.games;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.common.api.GoogleApiClient;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.TreeSet;

public final class Games
{
	/** One account's state on the servers. */
	private static final class Player
	{
		final TreeSet<String> unlocked = new TreeSet<String>();
		final Bundle steps = new Bundle();
		final HashMap<String, Long> scores = new HashMap<String, Long>();
		final HashMap<String, byte[]> saves = new HashMap<String, byte[]>();
	}

	private static final HashMap<String, Player> sPlayers = new HashMap<String, Player>();

	/** The connected account's state; fails when the client is not connected. */
	private static Player player(GoogleApiClient client)
	{
		// State lives only in this process's memory and is shared by every client on the same
		// account name.
		return sPlayers.computeIfAbsent(client.getAccountName(), name -> new Player());
	}

	public static final class Achievements
	{
		public static void unlock(GoogleApiClient client, String id)
		{
			player(client).unlocked.add(id);
		}

		public static void increment(GoogleApiClient client, String id, int steps)
		{
			Bundle all = player(client).steps;
			// Steps grow without limit and never unlock the achievement; Play Games unlocks it at
			// its total.
			all.putInt(id, all.getInt(id) + steps);
		}

		public static void setSteps(GoogleApiClient client, String id, int steps)
		{
			player(client).steps.putInt(id, steps);
		}

		/** Extras: "unlocked", the unlocked ids; "steps", a Bundle of steps by id. */
		public static Intent getAchievementsIntent(GoogleApiClient client)
		{
			Player player = player(client);
			return new Intent("com.google.android.gms.games.VIEW_ACHIEVEMENTS")
					.putStringArrayListExtra("unlocked", new ArrayList<String>(player.unlocked))
					.putExtra("steps", new Bundle(player.steps));
		}
	}

	public static final class Leaderboards
	{
		/** Keeps the highest score. */
		public static void submitScore(GoogleApiClient client, String leaderboardId, long score)
		{
			// A higher score always wins here; Play Games also has leaderboards where a lower
			// score ranks better.
			player(client).scores.merge(leaderboardId, score, Math::max);
		}

		/** Extras: "leaderboard", its id; "score", the best score, when there is one. */
		public static Intent getLeaderboardIntent(GoogleApiClient client, String leaderboardId)
		{
			return new Intent("com.google.android.gms.games.VIEW_LEADERBOARD_SCORES")
					.putExtra("leaderboard", leaderboardId)
					.putExtra("score", player(client).scores.get(leaderboardId));
		}
	}

	/** Saved games by name. */
	public static final class Snapshots
	{
		public interface LoadCallback
		{
			/** data is null when the account has no saved game of that name. */
			void onLoaded(byte[] data);
		}

		public static void save(GoogleApiClient client, String name, byte[] data)
		{
			player(client).saves.put(name, data.clone());
		}

		/** The answer is posted to the main looper. */
		public static void load(GoogleApiClient client, String name, LoadCallback callback)
		{
			byte[] data = player(client).saves.get(name);
			new Handler(Looper.getMainLooper()).post(() -> callback.onLoaded(data));
		}
	}
}
