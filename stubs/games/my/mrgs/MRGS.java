// Stand-in for the MRGS SDK (its maker's own SDK, not fetched): the clock.
package games.my.mrgs;

public final class MRGS
{
	private MRGS() {}

	/** Seconds since the epoch, by this device's clock. */
	public static int timeUnix()
	{
		return (int) (System.currentTimeMillis() / 1000);
	}
}
