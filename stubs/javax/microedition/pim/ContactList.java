package javax.microedition.pim;

/**
 * Stand-in for the phone's contact store (JSR-75 PIM): a list whose items are Contacts.
 */
public interface ContactList extends PIMList {
}
