package milator.tracks;

import java.util.Comparator;

//Compare different strings representing track name
//Basically it returns in acscending order of numeric value
class TrackNameComparator implements Comparator
{
	/**
	 * Takes the number before the first dot: "12.trk" gives 12. A name with no dot or no numeric
	 * prefix counts as 0.
	 */
	private final long getLongPrefix(String s)
	{
		long l = 0;
		try
		{
			String ss = s.substring(0, s.indexOf('.'));
			l = Long.parseLong(ss);
		}
		catch (Exception e)
		{
		}
		return l;
	}

	@Override
	public int compare(Object one, Object onether)
	{
		String s1 = (String) one;
		String s2 = (String) onether;

		long l1 = getLongPrefix(s1);
		long l2 = getLongPrefix(s2);

		return (l1 < l2 ? -1 : (l1 == l2 ? 0 : 1));
	}
}
