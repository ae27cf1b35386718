/*
 * Pairs an activity name with its MET value and a reference to the table that created it.
 */
package milator.util;

public class MetActivity 
{
    final MetActivities owner;

    public double   met;
    public String   name;

    public MetActivity(MetActivities _owner, double _met, String _name)
    {
        owner = _owner;
        met = _met;
        name = _name;
    }
};
