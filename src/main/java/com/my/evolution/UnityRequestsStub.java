/*
 * Forwards the engine's save and load calls, by name, to the GoogleGameSaver it holds;
 * createRequestsStub calls its package-private constructor.
 */
package com.my.evolution;

/** What the engine calls to keep its saves; the saver does the work. */
public class UnityRequestsStub
{
	private final GoogleGameSaver mSaver;

	UnityRequestsStub(GoogleGameSaver saver)
	{
		mSaver = saver;
	}

	public void save(String name, String data)
	{
		mSaver.save(name, data);
	}

	/** The local copy, or null when there is none. */
	public String load(String name)
	{
		return mSaver.load(name);
	}
}
