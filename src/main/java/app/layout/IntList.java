/*
 * Appends ints to an array of a set starting capacity, five by default, and reads them back by
 * index.
 */
package app.layout;

public final class IntList {
    private int[] values;
    private int count;

    public IntList() {
        this(5);
    }

    public IntList(int capacity) {
        values = new int[capacity];
        count = 0;
    }

    public final void add(int value) {
        // Once full, each add copies every value into an array one slot longer.
        if (count == values.length) {
            // Grow by a single slot
            int[] temp = new int[count + 1];
            System.arraycopy(values, 0, temp, 0, count);
            values = temp;
        }
        values[count++] = value;
    }

    public final int get(int index) {
        if (index >= count) {
            throw new ArrayIndexOutOfBoundsException();
        }
        return values[index];
    }

    public final int size() {
        return count;
    }
}
