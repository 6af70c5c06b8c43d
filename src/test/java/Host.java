import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

/**
 * Starts a MIDlet of the suite in MicroEmulator's headless mode, in this JVM, and drives it.
 */
public class Host {

	static void start(String midlet, int width, int height) throws Exception {
		// The system class loader makes the MIDlet use the same classes whose static fields the
		// tests read.
		Headless.main(new String[] { "--usesystemclassloader", "--resizableDevice", "" + width, "" + height, midlet });
	}

	/** the MIDlet the host runs now (its launcher once a game has quit) */
	static Object currentMidlet() {
		return MIDletBridge.getCurrentMIDlet();
	}

	/** runs the input on the host's event thread, as the phone delivers keys and taps, and waits for it */
	static void input(MIDlet midlet, final Runnable input) throws Exception {
		// An array, so the anonymous Runnable can set the flag.
		final boolean[] done = { false };
		Display.getDisplay(midlet).callSerially(new Runnable() {
			public void run() {
				input.run();
				done[0] = true;
			}
		});
		// callSerially only queues the input, so wait until it has run.
		await("input", () -> done[0]);
	}

	/** waits until the condition holds, at most ten seconds */
	static void await(String what, Condition condition) throws Exception {
		// Polls every 20 ms. Exceptions from the condition pass through to the caller.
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
