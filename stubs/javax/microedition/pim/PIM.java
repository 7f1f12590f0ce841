package javax.microedition.pim;

/**
 * Stand-in for the phone's contact store (JSR-75 PIM). The phone book is the text file that
 * the system property "noor.contacts" names (see PhoneBook); without it there are no lists.
 */
public abstract class PIM {

    public static final int CONTACT_LIST = 1;

    private static final PIM INSTANCE = new PhoneBook();

    public static PIM getInstance() {
        return INSTANCE;
    }

    public abstract PIMList openPIMList(int pimListType, int mode, String name) throws PIMException;

    public abstract String[] listPIMLists(int pimListType);
}
