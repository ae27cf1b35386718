/*
 * Holds feature records keyed by integer id in an IntKeyMap and defines the short type codes that
 * CatalogReader assigns and FeatureRecord reports.
 */
package milator.tracks;

import milator.util.IntKeyMap;

public class FeatureList
{
	public static short TYPE_GREEN = 0;
	public static short TYPE_BLUE = 1;
	public static short TYPE_BLACK = 2;
	public static short TYPE_LIFT = 3;
	public static short TYPE_RUN = 4;
	public static short TYPE_UNKNOWN = 5;
	public static short TYPE_RED = 6;
	/**
	 * Equals 7, one more than TYPE_RED, the highest code.
	 */
	public static int TYPE_COUNT = TYPE_RED + 1;
	
	private IntKeyMap records;
	
	public static String typeName(short type)
	{
		// Codes outside 0 to 6 also return "unknown", the same as TYPE_UNKNOWN.
		return (type == TYPE_GREEN)? "green": 
			(type == TYPE_BLUE)? "blue":
			(type == TYPE_BLACK)? "black":
			(type == TYPE_LIFT)? "lift":
			(type == TYPE_RUN)? "run":
			(type == TYPE_UNKNOWN)? "unknown":
			(type == TYPE_RED)? "red":
			"unknown";
	}

	public FeatureList()
	{
		records = new IntKeyMap();
	}

	public FeatureRecord getFeature(int id)
	{
		return (FeatureRecord)records.get(id);
	}

	public void clear()
	{
		if (records != null)
		{
			records.clear();
		}
	}

	public void addFeature(int id, String name, short type, double length, short segmentCount)
	{
		FeatureRecord record = new FeatureRecord(name, type, length, segmentCount);
		records.put(id, record);
	}
}
