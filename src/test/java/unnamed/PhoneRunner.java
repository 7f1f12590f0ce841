package unnamed;

import org.junit.runner.Description;
import org.junit.runner.manipulation.Filter;
import org.junit.runner.notification.Failure;
import org.junit.runner.notification.RunNotifier;
import org.junit.runners.BlockJUnit4ClassRunner;
import org.junit.runners.model.FrameworkMethod;
import org.junit.runners.model.InitializationError;

/**
 * Runs each test of a class with @RunWith(PhoneRunner.class) on a freshly started MIDlet (see
 * Phone): the test class is loaded again by that MIDlet's class loader, so the test sees the
 * MIDlet's own classes and static fields, and resources and system properties as on the phone.
 */
public class PhoneRunner extends BlockJUnit4ClassRunner {

    public PhoneRunner(Class<?> testClass) throws InitializationError {
        super(testClass);
    }

    /**
     * Each test method gets its own Phone.start and Phone.stop, so no MIDlet static state carries
     * from one test into the next.
     */
    protected void runChild(FrameworkMethod method, RunNotifier notifier) {
        Description description = describeChild(method);
        if (isIgnored(method)) {
            notifier.fireTestIgnored(description);
            return;
        }
        try {
            BlockJUnit4ClassRunner runner = new BlockJUnit4ClassRunner(Phone.start().loadClass(getTestClass().getName()));
            // The method is found again by name in the reloaded class. The description's display
            // name is plain text, so it matches across class loaders.
            runner.filter(Filter.matchMethodDescription(description));
            runner.run(notifier);
        } catch (Throwable e) {
            // A failure before the inner runner reports anything, such as in Phone.start or
            // loadClass, is still reported as started, failed and finished, so listeners count the
            // test.
            notifier.fireTestStarted(description);
            notifier.fireTestFailure(new Failure(description, e));
            notifier.fireTestFinished(description);
        } finally {
            // An error from stop is dropped, so the test's own result stands and the next test
            // still gets a fresh start.
            try {
                Phone.stop();
            } catch (Exception e) {
            }
        }
    }
}
