import org.microemu.app.Headless;

/**
 * Starts a MIDlet of the suite in MicroEmulator's headless mode, in this JVM, and drives it.
 */
public class Host {

	static void start(String midlet) throws Exception {
		Headless.main(new String[] { "--usesystemclassloader", "--resizableDevice", "240", "320", midlet });
	}

	/** waits until the condition holds, at most ten seconds */
	static void await(String what, Condition condition) throws Exception {
		long end = System.currentTimeMillis() + 10000;
		while (!condition.holds()) {
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("timed out waiting for " + what);
			}
			Thread.sleep(20);
		}
	}

	interface Condition {
		boolean holds() throws Exception;
	}
}
