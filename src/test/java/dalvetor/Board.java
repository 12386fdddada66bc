package dalvetor;

import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.BooleanSupplier;

/**
 * The one board and loop that all tests share, and what is printed on stderr, where the board
 * stand-in reports each command.
 */
final class Board {
	static final ByteArrayOutputStream err = new ByteArrayOutputStream();
	static final AtomicInteger cycles = new AtomicInteger();
	static final RoboDC rdc;

	static {
		System.setErr(new PrintStream(err, true));
		rdc = RoboDC.getRoboDC();
		rdc.cycleTime = 10;
		rdc.addUpdateListener(cycles::incrementAndGet);
		rdc.startRoboDCThread();
	}

	static int mark() { return err.size(); }

	static String reported(int mark) { return err.toString().substring(mark); }

	static void assertReported(int mark, String... lines) {
		String text = reported(mark);
		for (String line : lines) {
			assertTrue("not reported: " + line, text.contains(line + "\n"));
		}
	}

	static void waitFor(BooleanSupplier condition) throws InterruptedException {
		long end = System.currentTimeMillis() + 10000;
		while (!condition.getAsBoolean()) {
			assertTrue("timed out", System.currentTimeMillis() < end);
			Thread.sleep(5);
		}
	}

	/** Waits until the loop has run at least one whole cycle after the call. */
	static void waitCycles() throws InterruptedException {
		int target = cycles.get() + 2;
		waitFor(() -> cycles.get() >= target);
	}
}
