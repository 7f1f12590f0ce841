package unnamed;

import java.io.File;
import java.util.Enumeration;
import java.util.jar.JarFile;

import org.hamcrest.Matcher;
import org.junit.Test;
import org.junit.runner.Description;
import org.junit.runner.manipulation.Filter;
import org.junit.runner.notification.Failure;
import org.junit.runner.notification.RunNotifier;
import org.junit.runners.BlockJUnit4ClassRunner;
import org.junit.runners.model.FrameworkMethod;
import org.junit.runners.model.InitializationError;
import org.microemu.app.classloader.MIDletClassLoader;

/**
 * Runs each test of a class with @RunWith(PhoneRunner.class) on a freshly started MIDlet (see
 * Phone): the test class is loaded again by that MIDlet's class loader, so the test sees the
 * MIDlet's own classes and static fields, and resources and system properties as on the phone.
 * JUnit, Hamcrest and Phone stay shared with this runner.
 */
public class PhoneRunner extends BlockJUnit4ClassRunner {

    public PhoneRunner(Class<?> testClass) throws InitializationError {
        super(testClass);
    }

    protected void runChild(FrameworkMethod method, RunNotifier notifier) {
        Description description = describeChild(method);
        if (isIgnored(method)) {
            notifier.fireTestIgnored(description);
            return;
        }
        try {
            MIDletClassLoader loader = (MIDletClassLoader) Phone.start().getClass().getClassLoader();
            loader.disableClassPreporcessing(Phone.class);
            loader.disableClassPreporcessing(PhoneRunner.class);
            share(loader, Test.class);
            share(loader, Matcher.class);
            BlockJUnit4ClassRunner runner = new BlockJUnit4ClassRunner(loader.loadClass(getTestClass().getName()));
            runner.filter(Filter.matchMethodDescription(description));
            runner.run(notifier);
        } catch (Throwable e) {
            notifier.fireTestStarted(description);
            notifier.fireTestFailure(new Failure(description, e));
            notifier.fireTestFinished(description);
        } finally {
            try {
                Phone.stop();
            } catch (Exception e) {
            }
        }
    }

    /** Has the loader take every class of the jar that holds the given class from this runner's loader. */
    private static void share(MIDletClassLoader loader, Class<?> inJar) throws Exception {
        JarFile jar = new JarFile(new File(inJar.getProtectionDomain().getCodeSource().getLocation().toURI()));
        try {
            for (Enumeration<? extends java.util.zip.ZipEntry> e = jar.entries(); e.hasMoreElements();) {
                String name = e.nextElement().getName();
                if (name.endsWith(".class")) {
                    loader.disableClassPreporcessing(name.substring(0, name.length() - 6).replace('/', '.'));
                }
            }
        } finally {
            jar.close();
        }
    }
}
