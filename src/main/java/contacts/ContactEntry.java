/*
 * Holds one contact's encoded display name and its encoded phone values.
 */
package contacts;

public final class ContactEntry {
    public String name;
    public String[] values;

    public ContactEntry(ContactIndex index) {
    }
}
