/*
 * Builds a name-sorted index of the contacts in a named PIM contact list and keeps one index per
 * list name for later calls. `loadContacts` reads each contact that has phone numbers and picks a
 * display name. It encodes the name and the numbers through `TextNormalizer`, so that class must
 * already be loaded. It keeps the contact only when the encoded name is non-empty and at least one
 * non-blank number exists. Any failure shows a dialog and returns an index that is not cached, so
 * the next call tries the list again.
 */
package contacts;

import java.util.Enumeration;
import java.util.Hashtable;

import javax.microedition.pim.Contact;
import javax.microedition.pim.ContactList;
import javax.microedition.pim.PIM;

import app.ui2.DialogPanel;
import text.TextNormalizer;

public abstract class ContactCache {
    /**
     * Maps a PIM list name to its `ContactIndex`. An entry is added only after a full, successful
     * read, and it is never removed.
     */
    private static Hashtable cache = new Hashtable();

    /**
     * Returns the cached index when one exists. Otherwise it reads the list, sorts the entries,
     * caches them and returns them. The result is never null: on any error the caller gets an
     * index holding whatever entries were added before the failure, unsorted and uncached.
     */
    public static ContactIndex loadContacts(String pimListName) {
        ContactIndex cached = (ContactIndex) cache.get(pimListName);
        if (cached != null) {
            return cached;
        }
        // Created before the try block so it can be returned even when opening or reading the list
        // throws.
        ContactIndex result = new ContactIndex();
        ContactList contactList = null;
        try {
            contactList = (ContactList) PIM.getInstance().openPIMList(PIM.CONTACT_LIST, 1, pimListName);
            // Without the TEL field no contact can yield values, so the whole list is skipped.
            if (contactList.isSupportedField(Contact.TEL)) {
                Enumeration contacts = contactList.items();
                while (contacts.hasMoreElements()) {
                    Contact current = (Contact) contacts.nextElement();
                    // Contacts with no phone values are passed over before any name work is done.
                    if (current.countValues(Contact.TEL) > 0) {
                        // Stays empty when neither name source applies, and the contact is then
                        // dropped by the length check below.
                        String name = "";
                        // FORMATTED_NAME wins when present; the two-element array from field 106 is
                        // only a fallback.
                        if (contactList.isSupportedField(Contact.FORMATTED_NAME) && current.countValues(Contact.FORMATTED_NAME) > 0) {
                            name = current.getString(Contact.FORMATTED_NAME, 0);
                        } else if ((contactList.isSupportedArrayElement(106, 1) || contactList.isSupportedArrayElement(106, 0)) && current.countValues(106) > 0) {
                            String[] nameWords = current.getStringArray(106, 0);
                            if (nameWords != null) {
                                // element 1 first, then element 0, separated by a space
                                if (!(nameWords[1] == null || nameWords[1].trim().length() <= 0)) {
                                    name = name + nameWords[1];
                                }
                                if (!(nameWords[0] == null || nameWords[0].trim().length() <= 0)) {
                                    if (name.length() > 0) {
                                        name = name + ' ';
                                    }
                                    name = name + nameWords[0];
                                }
                            }
                        }
                        // Characters missing from the loaded alphabet vanish here, so a name made
                        // only of such characters encodes to "" and the contact is skipped.
                        String encodedName = TextNormalizer.encode(name);
                        if (encodedName.length() > 0) {
                            String[] values = collectValues(current);
                            if (values != null && values.length > 0) {
                                ContactEntry entry = new ContactEntry(result);
                                entry.name = encodedName;
                                entry.values = values;
                                result.entries.addElement(entry);
                            }
                        }
                    }
                }
                // Sorting happens once, after all entries are collected, and only on this success
                // path.
                result.sortByName();
                cache.put(pimListName, result);
            } else {
                DialogPanel.showQuestion(TextNormalizer.encode("Contact list required items not supported"), 1);
            }
        } catch (Exception e) {
            DialogPanel.showQuestion(TextNormalizer.encode("Contact List access denied!"), 1);
        } finally {
            // Runs on every path, including after the dialogs, and any failure to close is
            // ignored.
            if (contactList != null) {
                try {
                    contactList.close();
                } catch (Exception e) {
                }
            }
        }
        return result;
    }

    /**
     * Returns the contact's non-blank phone values, trimmed and encoded, in their original order,
     * or null when there are none. Only the trimmed raw value is tested for emptiness, so a stored
     * encoded value can still be empty.
     */
    private static String[] collectValues(Contact contact) {
        int n = contact.countValues(Contact.TEL);
        if (n < 0) {
            return null;
        }
        // Sized for the worst case and then compacted. With three values where the middle one is
        // blank, count ends at 2 and the returned array has length 2.
        String[] temp = new String[n];
        int count = 0;
        for (int i = 0; i < n; i++) {
            String val = contact.getString(Contact.TEL, i).trim();
            if (val.length() > 0) {
                temp[count] = TextNormalizer.encode(val);
                count++;
            }
        }
        if (count == 0) {
            return null;
        }
        String[] values = new String[count];
        System.arraycopy(temp, 0, values, 0, values.length);
        return values;
    }

    /**
     * Returns the names of the device's contact lists. On any failure it shows a dialog and
     * returns null instead.
     */
    public static String[] listLists() {
        try {
            return PIM.getInstance().listPIMLists(PIM.CONTACT_LIST);
        } catch (Exception e) {
            DialogPanel.showQuestion(TextNormalizer.encode("Contact List access denied"), 1);
            return null;
        }
    }
}
