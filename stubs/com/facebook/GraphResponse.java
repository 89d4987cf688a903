// Stand-in for the answer of a Graph request: its JSON body, or an error and no body.
package com.facebook;

import org.json.JSONObject;

public final class GraphResponse
{
	private final JSONObject mJson;
	private final FacebookRequestError mError;

	GraphResponse(JSONObject json, FacebookRequestError error)
	{
		mJson = json;
		mError = error;
	}

	public JSONObject getJSONObject()
	{
		return mJson;
	}

	public FacebookRequestError getError()
	{
		return mError;
	}

	@Override
	public String toString()
	{
		return "{Response: graphObject: " + mJson + ", error: " + mError + "}";
	}
}
