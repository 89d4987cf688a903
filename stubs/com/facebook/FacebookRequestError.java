// Stand-in for the error of a Graph request: its HTTP status and message.
package com.facebook;

public final class FacebookRequestError
{
	private final int mStatus;
	private final String mMessage;

	FacebookRequestError(int status, String message)
	{
		mStatus = status;
		mMessage = message;
	}

	@Override
	public String toString()
	{
		return "{HttpStatus: " + mStatus + ", errorMessage: " + mMessage + "}";
	}
}
