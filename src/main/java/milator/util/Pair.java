/*
 * Mutable two-field tuple with public fields and no equals override.
 */
package milator.util;

public class Pair<A, B>
{
    public          A          first;

    public          B          second;

    public          Pair(A o1, B o2)
    {
        first = o1;
        second = o2;
    }
}
