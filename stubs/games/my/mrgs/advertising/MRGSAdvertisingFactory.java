// Stand-in for the MRGS SDK's advertising factory: it keeps the one fullscreen advertising object.
package games.my.mrgs.advertising;

public final class MRGSAdvertisingFactory
{
	private static MRGSAdvert sAdvertising;

	private MRGSAdvertisingFactory() {}

	public static MRGSAdvert getMRGSAdvertising()
	{
		return sAdvertising;
	}

	public static void createMRGSAdvertising(boolean testMode)
	{
		sAdvertising = new MRGSAdvert(testMode);
	}
}
