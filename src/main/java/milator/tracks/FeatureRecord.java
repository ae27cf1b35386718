/*
 * Carries one feature's name, type code, length and segment count as passed to
 * FeatureList.addFeature. isLift and isNotLift compare the type to TYPE_LIFT.
 */
package milator.tracks;

public class FeatureRecord
{
	/**
	 * These fields are package-private, so other classes in this package can change them after
	 * construction.
	 */
	String name;
	short type;
	double length;
	short segmentCount;
	
	public FeatureRecord(String name, short type, double length, short segmentCount)
	{
		this.name = name;
		this.type = type;
		this.length = length;
		this.segmentCount = segmentCount;
	}

	public String getName() 
	{
		return name;
	}

	public short getType()
	{
		return type;
	}

	public double getLength()
	{
		return length;
	}

	public short getSegmentCount() 
	{
		return segmentCount;
	}

	public boolean isLift()
	{
		return (type == FeatureList.TYPE_LIFT);
	}

	public boolean isNotLift()
	{
		return (type != FeatureList.TYPE_LIFT);
	}

	@Override
	public String toString()
	{
		return ("name= " + name + ":type=" + type + ":length=" + length + ":numseg=" + segmentCount);
	}
	
}
