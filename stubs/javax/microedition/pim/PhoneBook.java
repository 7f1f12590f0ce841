/*
 * Serves one file as the only contact list and reads it in full when the list is opened, so later
 * changes to the file do not reach a list that is already open.
 */
package javax.microedition.pim;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.Enumeration;
import java.util.Vector;

/**
 * Stand-in for the phone's contact store (JSR-75 PIM): one read-only contact list, the UTF-8
 * text file that the system property "noor.contacts" names when it is read. The list is named
 * after the file (without folder and extension). Each line is one contact: its name, then one or
 * more phone numbers, separated by ';'. Blank lines and lines starting with '#' are skipped.
 */
class PhoneBook extends PIM {

    private static File file() {
        String path = System.getProperty("noor.contacts");
        return path == null ? null : new File(path);
    }

    private static String listName(File file) {
        String name = file.getName();
        int dot = name.lastIndexOf('.');
        return dot > 0 ? name.substring(0, dot) : name;
    }

    public String[] listPIMLists(int pimListType) {
        File file = file();
        if (pimListType != CONTACT_LIST || file == null || !file.isFile()) {
            return new String[0];
        }
        return new String[] {listName(file)};
    }

    /**
     * The mode is ignored here, while JSR-75 can also open contact lists for writing.
     */
    public PIMList openPIMList(int pimListType, int mode, String name) throws PIMException {
        File file = file();
        if (pimListType != CONTACT_LIST || file == null || !listName(file).equals(name)) {
            throw new PIMException("no such list: " + name);
        }
        Vector contacts = new Vector();
        try {
            BufferedReader in = new BufferedReader(new InputStreamReader(new FileInputStream(file), "UTF-8"));
            try {
                String line;
                while ((line = in.readLine()) != null) {
                    if (line.trim().length() > 0 && !line.startsWith("#")) {
                        String[] parts = line.split(";", -1);
                        String[] numbers = new String[parts.length - 1];
                        System.arraycopy(parts, 1, numbers, 0, numbers.length);
                        contacts.addElement(new Entry(parts[0], numbers));
                    }
                }
            } finally {
                in.close();
            }
        } catch (IOException e) {
            throw new PIMException("cannot read " + file + ": " + e.getMessage());
        }
        return new Book(contacts);
    }

    static class Book implements ContactList {
        private final Vector contacts;
        private boolean closed;

        Book(Vector contacts) {
            this.contacts = contacts;
        }

        public Enumeration items() throws PIMException {
            if (closed) {
                throw new PIMException("list closed");
            }
            return contacts.elements();
        }

        public boolean isSupportedField(int field) {
            return field == Contact.FORMATTED_NAME || field == Contact.TEL;
        }

        public boolean isSupportedArrayElement(int stringArrayField, int arrayElement) {
            return false;
        }

        public void close() throws PIMException {
            if (closed) {
                throw new PIMException("list closed");
            }
            closed = true;
        }
    }

    static class Entry implements Contact {
        private final String name;
        private final String[] numbers;

        Entry(String name, String[] numbers) {
            this.name = name;
            this.numbers = numbers;
        }

        private String[] values(int field) {
            if (field == FORMATTED_NAME) {
                return name.length() > 0 ? new String[] {name} : new String[0];
            }
            if (field == TEL) {
                return numbers;
            }
            throw new IllegalArgumentException("field not in the phone book: " + field);
        }

        public int countValues(int field) {
            return values(field).length;
        }

        public String getString(int field, int index) {
            return values(field)[index];
        }

        /**
         * Every field is rejected here, because the phone book holds no string-array field; JSR-75
         * contacts keep the name parts in one, NAME.
         */
        public String[] getStringArray(int field, int index) {
            throw new IllegalArgumentException("no string array fields in the phone book: " + field);
        }
    }
}
