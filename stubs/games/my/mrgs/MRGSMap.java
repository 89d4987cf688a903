// Stand-in for the MRGS SDK's map.
package games.my.mrgs;

import java.util.HashMap;

public class MRGSMap extends HashMap<String, Object>
{
}
