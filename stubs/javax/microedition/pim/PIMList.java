package javax.microedition.pim;

import java.util.Enumeration;

/**
 * Stand-in for the phone's contact store (JSR-75 PIM): an open list of items.
 */
public interface PIMList {

    Enumeration items() throws PIMException;

    boolean isSupportedField(int field);

    boolean isSupportedArrayElement(int stringArrayField, int arrayElement);

    void close() throws PIMException;
}
