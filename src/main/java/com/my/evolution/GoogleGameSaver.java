/*
 * Keeps each named save as a file in the app's private "saves" directory and mirrors it to a Play
 * Games snapshot of the same name while signed in. save writes locally first and then uploads;
 * load reads only the local file. createGoogleApiWrapper reconciles the one game save after
 * sign-in, and a differing cloud copy wins over the local one. The engine reaches all this through
 * the UnityRequestsStub made by createRequestsStub; until that runs, getRequestsStub returns null.
 */
package com.my.evolution;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.games.Games;
import com.google.example.games.basegameutils.GameHelper;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;

/**
 * Cloud save: each save is kept in the app's files and, while signed in, in the Play Games saved
 * game of the same name.
 */
public class GoogleGameSaver
{
	private static final String TAG = "GoogleGameSaver";
	/**
	 * The same name serves as file and snapshot; only this name is reconciled at sign-in, and
	 * other names reach the cloud only when saved while signed in.
	 */
	private static final String SAVE_NAME = "commyevolutionsavegame";

	private final Activity mActivity;
	private final GameHelper mHelper;
	private UnityRequestsStub mRequestsStub;

	public GoogleGameSaver(Activity activity, GameHelper helper)
	{
		mActivity = activity;
		mHelper = helper;
	}

	public void createRequestsStub()
	{
		mRequestsStub = new UnityRequestsStub(this);
	}

	public UnityRequestsStub getRequestsStub()
	{
		return mRequestsStub;
	}

	/**
	 * After sign-in: a cloud copy of the game's save that differs from the local one replaces it
	 * and is reported to the callback; with no cloud copy, the local one is uploaded.
	 */
	public void createGoogleApiWrapper(final DriveChangeCallback callback)
	{
		final GoogleApiClient client = mHelper.getApiClient();
		Games.Snapshots.load(client, SAVE_NAME, new Games.Snapshots.LoadCallback()
		{
			@Override
			public void onLoaded(byte[] cloud)
			{
				// The local file is read when the cloud answer arrives, so it includes saves made
				// while the load was pending.
				byte[] local = read(SAVE_NAME);
				if (cloud == null)
				{
					// The connection is checked again because the answer comes later; with no
					// local file there is nothing to upload.
					if (local != null && client.isConnected())
						Games.Snapshots.save(client, SAVE_NAME, local);
				}
				else if (!Arrays.equals(cloud, local))
				{
					// Arrays.equals treats a null local copy as different, so the cloud copy is
					// written. Example: cloud "one", local "two" gives local "one" and one
					// callback; equal bytes do nothing.
					write(SAVE_NAME, cloud);
					callback.onFileChanged(SAVE_NAME);
				}
			}
		});
	}

	/** The saver starts no screen of its own, so no result is its own. */
	public void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		Log.d(TAG, "not a saver request: " + requestCode);
	}

	void save(String name, String data)
	{
		// UTF-8 is used both here and in load, so load returns the string that was saved.
		byte[] bytes = data.getBytes(StandardCharsets.UTF_8);
		// The local write happens even when signed out; a write failure is only logged, and the
		// upload still goes ahead.
		write(name, bytes);
		if (mHelper.isSignedIn())
			Games.Snapshots.save(mHelper.getApiClient(), name, bytes);
	}

	String load(String name)
	{
		byte[] data = read(name);
		return data == null ? null : new String(data, StandardCharsets.UTF_8);
	}

	private File file(String name)
	{
		// getDir creates the directory when it is missing.
		return new File(mActivity.getDir("saves", Activity.MODE_PRIVATE), name);
	}

	private byte[] read(String name)
	{
		File file = file(name);
		// A missing file has length 0, and opening it throws FileNotFoundException, so read
		// returns null; an existing empty file gives an empty array instead.
		byte[] data = new byte[(int) file.length()];
		try (DataInputStream in = new DataInputStream(new FileInputStream(file)))
		{
			in.readFully(data);
			return data;
		}
		catch (IOException e)
		{
			return null;
		}
	}

	private void write(String name, byte[] data)
	{
		try (FileOutputStream out = new FileOutputStream(file(name)))
		{
			out.write(data);
		}
		catch (IOException e)
		{
			Log.e(TAG, "cannot write " + name, e);
		}
	}
}
