// Stand-in for the MRGS SDK's JSON helper.
package games.my.mrgs.utils;

import java.util.Map;

import org.json.JSONObject;

public final class MRGSJson
{
	private MRGSJson() {}

	/** The JSON text of the map. */
	public static String stringWithMap(Map<String, ?> map)
	{
		return new JSONObject(map).toString();
	}
}
