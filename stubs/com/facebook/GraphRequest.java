// Stand-in for Facebook's Graph API: an in-memory store of app requests (filled by WebDialog),
// listed by GET me/apprequests, read by GET <id> and removed by DELETE <id>.
package com.facebook;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import java.util.LinkedHashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GraphRequest
{
	public interface Callback
	{
		void onCompleted(GraphResponse response);
	}

	/** Facebook's servers: the app requests by id, in the order they were sent. */
	public static final Map<String, JSONObject> REQUESTS = new LinkedHashMap<String, JSONObject>();

	private final String mPath;
	private final HttpMethod mMethod;
	private final Callback mCallback;

	/**
	 * Token and parameters are dropped; Facebook sends both.
	 */
	public GraphRequest(AccessToken token, String graphPath, Bundle parameters, HttpMethod method, Callback callback)
	{
		mPath = graphPath;
		mMethod = method;
		mCallback = callback;
	}

	public void executeAsync()
	{
		// Runs at once on the caller's thread; Facebook runs the request in the background.
		final GraphResponse response = execute();
		new Handler(Looper.getMainLooper()).post(() -> mCallback.onCompleted(response));
	}

	private GraphResponse execute()
	{
		try
		{
			if (mMethod == HttpMethod.GET && mPath.equals("me/apprequests"))
				return new GraphResponse(new JSONObject().put("data", new JSONArray(REQUESTS.values())), null);
			if (mMethod == HttpMethod.GET && REQUESTS.containsKey(mPath))
				return new GraphResponse(new JSONObject(REQUESTS.get(mPath).toString()), null);
			if (mMethod == HttpMethod.DELETE && REQUESTS.remove(mPath) != null)
				return new GraphResponse(new JSONObject().put("success", true), null);
		}
		catch (JSONException e)
		{
			return new GraphResponse(null, new FacebookRequestError(500, e.toString()));
		}
		return new GraphResponse(null, new FacebookRequestError(404, mMethod + " " + mPath + ": unknown object"));
	}
}
