package javax.microedition.pim;

/**
 * Stand-in for the phone's contact store (JSR-75 PIM): an item holding values by field.
 */
public interface PIMItem {

    int countValues(int field);

    String getString(int field, int index);

    String[] getStringArray(int field, int index);
}
