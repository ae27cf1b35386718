/*
 * Growable array of int that only appends; count is the number of used slots at the front of data.
 */
package milator.util;

public class IntList {
    protected int data[];
    protected int count;

    public IntList() {
        this(10);
    }

    public IntList(int initialCapacity) {
        data =  new int[initialCapacity];
        count = 0;
    }

    public int size() {
        return count;
    }

    /**
     * Grows to twice the current length, or to minCapacity if that is larger. For example, length
     * 10 needing 11 grows to 20. With an initial capacity of 0, doubling gives 0, so minCapacity
     * is used.
     */
    public void ensureCapacity(int minCapacity) {
        if (minCapacity <= data.length) return;

        int newCapacity = (data.length << 1);
        if(minCapacity > newCapacity) newCapacity = minCapacity;

        int temp[] =  new int[newCapacity];
        System.arraycopy(data, 0, temp, 0, data.length);
        data = temp;
    }

    public boolean append(int o){
        return this.add(o);
    }

    public boolean add(int o){
        ensureCapacity(count + 1);
        data[count++] = o;
        return true;
    }
    
    public int getElement(int index) {
        return get(index);
    }

    public int get(int index) {
        // Only the upper bound is checked here; a negative index fails at the array access itself.
        if(index >= count) {
            throw new ArrayIndexOutOfBoundsException(index);   
        }

        return data[index];
    }
}
