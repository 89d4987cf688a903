// Stand-in for Facebook's request dialog: show() sends the app request its params describe to the
// Graph store, to the comma-separated recipients in "to"; with none, the player closed it.
package com.facebook.internal;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.facebook.FacebookException;
import com.facebook.GraphRequest;

import org.json.JSONException;
import org.json.JSONObject;

public class WebDialog
{
	public interface OnCompleteListener
	{
		void onComplete(Bundle values, FacebookException error);
	}

	private static long sNextId = System.currentTimeMillis();

	private final Bundle mParams;
	private final OnCompleteListener mListener;

	private WebDialog(Bundle params, OnCompleteListener listener)
	{
		mParams = params;
		mListener = listener;
	}

	public static WebDialog newInstance(Context context, String action, Bundle params, int theme, OnCompleteListener listener)
	{
		// Context, action and theme are ignored, and nothing is ever drawn.
		return new WebDialog(params, listener);
	}

	public void show()
	{
		final Bundle values = new Bundle();
		String to = mParams.getString("to");
		if (!TextUtils.isEmpty(to))
		{
			String id = String.valueOf(sNextId++);
			JSONObject request = new JSONObject();
			try
			{
				request.put("id", id);
				for (String key : mParams.keySet())
					request.put(key, mParams.getString(key));
			}
			catch (JSONException e)
			{
				throw new IllegalStateException(e);
			}
			GraphRequest.REQUESTS.put(id, request);
			values.putString("request", id);
			String[] recipients = to.split(",");
			for (int i = 0; i < recipients.length; i++)
				values.putString("to[" + i + "]", recipients[i]);
		}
		// The error is always null, even with no recipients, where Facebook reports a cancel with
		// an exception.
		new Handler(Looper.getMainLooper()).post(() -> mListener.onComplete(values, null));
	}
}
