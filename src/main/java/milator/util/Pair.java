package milator.util;

public class Pair
{
    public          Object     first;

    public          Object     second;

    public          Pair(Object o1, Object o2)
    {
        first = o1;
        second = o2;
    }
}
