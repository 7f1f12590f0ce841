package unnamed;

import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.lang.reflect.InvocationTargetException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Enumeration;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.midlet.MIDlet;

import org.hamcrest.Matcher;
import org.junit.Test;
import org.microemu.DisplayAccess;
import org.microemu.DisplayComponent;
import org.microemu.EmulatorContext;
import org.microemu.MIDletAccess;
import org.microemu.MIDletBridge;
import org.microemu.RecordStoreManager;
import org.microemu.app.Common;
import org.microemu.app.classloader.MIDletClassLoader;
import org.microemu.app.ui.DisplayRepaintListener;
import org.microemu.app.util.MIDletThread;
import org.microemu.app.util.DeviceEntry;
import org.microemu.device.DeviceDisplay;
import org.microemu.device.DeviceFactory;
import org.microemu.device.FontManager;
import org.microemu.device.InputMethod;
import org.microemu.device.MutableImage;
import org.microemu.device.j2se.J2SEDevice;
import org.microemu.device.j2se.J2SEDeviceDisplay;
import org.microemu.device.j2se.J2SEFontManager;
import org.microemu.device.j2se.J2SEInputMethod;

/**
 * Test harness: runs the MIDlet in this JVM on MicroEmulator's default device (176x220) without a
 * window, loaded by the emulator's MIDlet class loader with target/test-classes, with the SMS radio
 * stand-in (emulator.SmsRadio) logging to SMS_LOG and a RecordStore in memory. Keys go in through
 * the display, as from the phone's keypad. PhoneRunner starts the MIDlet before each test.
 */
public final class Phone {
    public static final String MIDLET = "unnamed.NoorMIDlet";
    /**
     * Key codes that the tests pass to the display, next to plain characters such as '5'.
     */
    public static final int SOFT_LEFT = -6, SOFT_RIGHT = -7, UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, FIRE = -5;
    public static final File SMS_LOG = new File("target/sms.log");
    public static final File CONTACTS = new File("target/contacts.txt");

    /**
     * Written on the emulator's repaint calls, which may come on another thread, and read by
     * settle, hence volatile.
     */
    private static volatile long lastRepaint;

    private Phone() {
    }

    /** Starts MIDLET afresh with an empty RecordStore, SMS log and phone book; returns its class loader. */
    static ClassLoader start() throws Exception {
        SMS_LOG.getParentFile().mkdirs();
        SMS_LOG.delete();
        System.setProperty("noor.sms.log", SMS_LOG.getPath());
        // With the property cleared, the phone has no phone book until contacts() is called.
        System.clearProperty("noor.contacts");
        return launch(null);
    }

    /**
     * Stops the MIDlet and starts it again, in a new class loader, on the same RecordStore (the SMS
     * log and phone book stay too); then runs the named public method without arguments of the
     * test, loaded again by the new loader, so that this method sees the new MIDlet's classes.
     * Code after this call in the calling method still sees the old ones.
     */
    public static void restart(Object test, String method) throws Throwable {
        // Passing the current RecordStoreManager keeps the stored records in the new run.
        ClassLoader loader = launch(MIDletBridge.getRecordStoreManager());
        // Loading the test class through the new loader binds its static references to the new
        // MIDlet's classes.
        Object again = loader.loadClass(test.getClass().getName()).newInstance();
        try {
            again.getClass().getMethod(method).invoke(again);
        } catch (InvocationTargetException e) {
            // Rethrows the method's own throwable, so an assertion failure shows as itself rather
            // than wrapped.
            throw e.getCause();
        }
    }

    /** Stops a running MIDlet, starts MIDLET, waits until its screen settles and returns its class loader, which takes JUnit, Hamcrest, MicroEmulator and Phone from ours. */
    private static ClassLoader launch(RecordStoreManager store) throws Exception {
        // Stops the old MIDlet first, so that only one runs.
        stop();
        Common emulator = new Common(new Context());
        List<String> args = new ArrayList<String>(Arrays.asList("--rms", "memory",
                "--appclasspath", "target/test-classes", "--impl", "emulator.SmsRadio", MIDLET, "--propertiesjad", "src/main/jad/noor.jad"));
        emulator.initParams(args, new DeviceEntry("Default device", null, "org/microemu/device/default/device.xml", true, false), J2SEDevice.class);
        if (store != null) {
            emulator.setRecordStoreManager(store);
        }
        emulator.initMIDlet(true);
        settle();
        MIDletClassLoader loader = (MIDletClassLoader) midlet().getClass().getClassLoader();
        // Classes left out of preprocessing come from our loader, so both sides share one Phone
        // (and one lastRepaint), PhoneRunner, JUnit, Hamcrest and MicroEmulator, and an
        // AssertionError raised after a restart is the class JUnit knows.
        loader.disableClassPreporcessing(Phone.class);
        loader.disableClassPreporcessing(PhoneRunner.class);
        share(loader, Test.class);
        share(loader, Matcher.class);
        share(loader, Common.class);
        return loader;
    }

    /** Has the loader take every class of the jar that holds the given class from our loader. */
    private static void share(MIDletClassLoader loader, Class<?> inJar) throws Exception {
        JarFile jar = new JarFile(new File(inJar.getProtectionDomain().getCodeSource().getLocation().toURI()));
        try {
            for (Enumeration<JarEntry> e = jar.entries(); e.hasMoreElements();) {
                String name = e.nextElement().getName();
                if (name.endsWith(".class")) {
                    // Turns an entry name into a class name: "a/b/C.class" gives "a.b.C", dropping
                    // the 6 characters of ".class".
                    loader.disableClassPreporcessing(name.substring(0, name.length() - 6).replace('/', '.'));
                }
            }
        } finally {
            jar.close();
        }
    }

    /** Destroys the running MIDlet, if any. */
    static void stop() throws Exception {
        MIDletAccess access;
        try {
            access = MIDletBridge.getMIDletAccess();
        } catch (RuntimeException ended) {
            return;
        }
        if (access != null) {
            access.destroyApp(true);
            // Cleared so that midlet() no longer returns the destroyed MIDlet.
            MIDletBridge.setCurrentMIDlet(null);
        }
    }

    /** The running MIDlet; after it calls notifyDestroyed, MicroEmulator's launcher. */
    public static MIDlet midlet() {
        return MIDletBridge.getCurrentMIDlet();
    }

    private static DisplayAccess display() {
        return MIDletBridge.getMIDletAccess().getDisplayAccess();
    }

    /** The Displayable on the screen. */
    public static Displayable current() {
        return display().getCurrent();
    }

    /** Presses and releases each key in turn (Canvas key codes such as '5' and '#', or the constants above), then waits until the screen settles. */
    public static void press(int... keys) throws Exception {
        for (int key : keys) {
            DisplayAccess display = display();
            display.keyPressed(key);
            display.keyReleased(key);
            // Draining after each key keeps the keys in order, one handled before the next goes
            // in.
            drain();
        }
        settle();
    }

    /** Taps the screen at x, y (canvas coordinates of the full-screen canvas), then waits until the screen settles. */
    public static void tap(int x, int y) throws Exception {
        DisplayAccess display = display();
        display.pointerPressed(x, y);
        display.pointerReleased(x, y);
        drain();
        settle();
    }

    /** Presses the keys of the digits, '*' and '#' in the text, e.g. type("09121234567"). */
    public static void type(String keys) throws Exception {
        for (char key : keys.toCharArray()) {
            press(key);
        }
    }

    /** Waits until the events queued so far are handled, nothing was repainted for 300 ms and no thread of the MIDlet runs (10 s at most). */
    public static void settle() throws Exception {
        // Capped at 10 s, so a screen that keeps repainting still returns.
        long end = System.currentTimeMillis() + 10000;
        do {
            drain();
            Thread.sleep(50);
        } while ((System.currentTimeMillis() - lastRepaint < 300 || busy()) && System.currentTimeMillis() < end);
    }

    /** Whether a thread that the MIDlet started is running, not sleeping or waiting. */
    private static boolean busy() {
        for (Thread thread : Thread.getAllStackTraces().keySet()) {
            // Only RUNNABLE counts, so a MIDlet thread that is sleeping or waiting does not hold
            // up settle.
            if (thread instanceof MIDletThread && thread.getState() == Thread.State.RUNNABLE) {
                return true;
            }
        }
        return false;
    }

    /** Waits until the condition holds (false after 10 s), then until the screen settles. */
    public static boolean waitFor(BooleanSupplier condition) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean() && System.currentTimeMillis() < end) {
            Thread.sleep(50);
        }
        settle();
        // Checked again after settling, so the result reflects the settled state.
        return condition.getAsBoolean();
    }

    /** Waits until the MIDlet's events queued so far are handled, or the MIDlet is gone. */
    private static void drain() throws InterruptedException {
        MIDlet midlet = midlet();
        final CountDownLatch done = new CountDownLatch(1);
        try {
            // callSerially runs after the events queued before it, so its countDown marks them as
            // handled.
            Display.getDisplay(midlet).callSerially(new Runnable() {
                public void run() {
                    done.countDown();
                }
            });
        } catch (RuntimeException ended) {
            // Once the MIDlet is gone, there is no display to queue on.
            return;
        }
        // Waits at most 200 * 50 ms = 10 s, and stops early if the current MIDlet is no longer the
        // one queued on.
        for (int i = 0; i < 200 && !done.await(50, TimeUnit.MILLISECONDS) && midlet() == midlet; i++) {
        }
    }

    /** What the display shows now, painted afresh. */
    public static BufferedImage screen() {
        J2SEDeviceDisplay d = (J2SEDeviceDisplay) DeviceFactory.getDevice().getDeviceDisplay();
        BufferedImage image = new BufferedImage(d.getFullWidth(), d.getFullHeight(), BufferedImage.TYPE_INT_RGB);
        Graphics2D g = image.createGraphics();
        // Painted afresh because the display component keeps no image: getDisplayImage returns
        // null.
        d.paintDisplayable(g, 0, 0, d.getFullWidth(), d.getFullHeight());
        g.dispose();
        return image;
    }

    /** The messages sent since the start, each as {address, text}. */
    public static List<String[]> sms() {
        List<String[]> result = new ArrayList<String[]>();
        if (!SMS_LOG.exists()) {
            return result;
        }
        List<String> lines;
        try {
            lines = Files.readAllLines(SMS_LOG.toPath(), StandardCharsets.UTF_8);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        for (String line : lines) {
            // Each line holds the address, a tab, then the text with its line breaks escaped; for
            // example "0912\ta\\nb" gives {"0912", "a\nb"}.
            int tab = line.indexOf('\t');
            StringBuilder text = new StringBuilder();
            for (int i = tab + 1; i < line.length(); i++) {
                char c = line.charAt(i);
                if (c == '\\') {
                    c = line.charAt(++i);
                    // A backslash before any other character keeps that character, so "\\\\" gives
                    // "\".
                    c = c == 'n' ? '\n' : c == 'r' ? '\r' : c;
                }
                text.append(c);
            }
            result.add(new String[] {line.substring(0, tab), text.toString()});
        }
        return result;
    }

    /** Gives the phone one contact list, named "contacts", with these lines ("name;number;number..."). */
    public static void contacts(String... lines) throws IOException {
        CONTACTS.getParentFile().mkdirs();
        Files.write(CONTACTS.toPath(), Arrays.asList(lines), StandardCharsets.UTF_8);
        // The MIDlet side reads this property; start() clears it again.
        System.setProperty("noor.contacts", CONTACTS.getPath());
    }

    /** Emulator context as in MicroEmulator's headless start, noting when the MIDlet asks for a repaint. */
    private static final class Context implements EmulatorContext {
        private final InputMethod inputMethod = new J2SEInputMethod();
        private final DeviceDisplay deviceDisplay = new J2SEDeviceDisplay(this);
        private final FontManager fontManager = new J2SEFontManager();
        private final DisplayComponent displayComponent = new DisplayComponent() {
            public void addDisplayRepaintListener(DisplayRepaintListener l) {
            }

            public void removeDisplayRepaintListener(DisplayRepaintListener l) {
            }

            public MutableImage getDisplayImage() {
                return null;
            }

            public void repaintRequest(int x, int y, int width, int height) {
                // The only thing recorded is the time of each repaint request, which settle waits
                // on.
                lastRepaint = System.currentTimeMillis();
            }
        };

        public DisplayComponent getDisplayComponent() {
            return displayComponent;
        }

        public InputMethod getDeviceInputMethod() {
            return inputMethod;
        }

        public DeviceDisplay getDeviceDisplay() {
            return deviceDisplay;
        }

        public FontManager getDeviceFontManager() {
            return fontManager;
        }

        public InputStream getResourceAsStream(String name) {
            // Resources come from the running MIDlet's class loader, whose classpath is
            // target/test-classes.
            return MIDletBridge.getCurrentMIDlet().getClass().getResourceAsStream(name);
        }

        public boolean platformRequest(String url) {
            // No platform request is carried out.
            return false;
        }
    }
}
