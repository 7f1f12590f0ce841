package javax.microedition.pim;

/**
 * Stand-in for the phone's contact store (JSR-75 PIM): a contact and its field numbers.
 */
public interface Contact extends PIMItem {

    int FORMATTED_NAME = 105;

    int TEL = 115;
}
