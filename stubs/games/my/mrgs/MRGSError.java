// Stand-in for the MRGS SDK's error: a code and a text.
package games.my.mrgs;

public class MRGSError
{
	private final int mCode;
	private final String mText;

	public MRGSError(int code, String text)
	{
		mCode = code;
		mText = text;
	}

	public int getErrorCode()
	{
		return mCode;
	}

	public String getErrorText()
	{
		return mText;
	}

	@Override
	public String toString()
	{
		return mCode + ": " + mText;
	}
}
