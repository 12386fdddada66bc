/*
 * Checks the board link, memory round trips, the order of work inside one loop cycle, and that a
 * loop failure or a fired alarm does not stop or repeat anything. All checks run against the
 * single loop thread that Board starts.
 */
package dalvetor;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicInteger;
import org.junit.Test;

public class RoboDCTest {
	@Test
	public void boardLinkAnswers() {
		// getRoboDC gives back the same object on every call.
		assertSame(Board.rdc, RoboDC.getRoboDC());
		int mark = Board.mark();
		assertTrue(Board.rdc.get_usb_chip_rev() > 0);
		assertTrue(Board.rdc.get_eeprom_width() > 0);
		Board.rdc.usb_renumerate();
		Board.assertReported(mark, "robodc: usb renumerate");
	}

	@Test
	public void boardMemoryGivesBackWhatWasWritten() {
		// The values include a negative byte and 127, so signed bytes must survive both stores
		// unchanged.
		byte[] data = {1, -2, 3, 127};
		byte[] aram = new byte[4];
		byte[] eeprom = new byte[4];
		Board.rdc.aram_write(100, 4, data);
		Board.rdc.aram_read(100, 4, aram);
		Board.rdc.eeprom_write(200, 4, data);
		Board.rdc.eeprom_read(200, 4, eeprom);
		assertArrayEquals(data, aram);
		assertArrayEquals(data, eeprom);
	}

	/**
	 * Records a name only after the alarm has fired, and only once, so the list shows which step
	 * ran first after the alarm.
	 */
	static void once(List<String> order, String name) {
		if (order.contains("alarm") && !order.contains(name)) {
			order.add(name);
		}
	}

	@Test
	public void eachCycleFiresAlarmsThenUpdatesThenBehaviors() throws Exception {
		List<String> order = new CopyOnWriteArrayList<>();
		new Alarm(50, "order") {
			public void timesup() { order.add("alarm"); }
		};
		Board.rdc.addUpdateListener(() -> once(order, "update"));
		new Behavior("order") {
			public void behave() { once(order, "behave"); }
		}.enable();
		Board.waitFor(() -> order.size() == 3);
		// Within the cycle in which the alarm fires, update listeners run after alarms and before
		// behaviors.
		assertEquals(Arrays.asList("alarm", "update", "behave"), order);
	}

	@Test
	public void listenerExceptionIsPrintedAndTheLoopGoesOn() throws Exception {
		AtomicInteger calls = new AtomicInteger();
		int mark = Board.mark();
		Board.rdc.addUpdateListener(() -> {
			// Only the first call throws. Later calls still arrive, which shows the loop caught
			// the exception and went on.
			if (calls.incrementAndGet() == 1) {
				throw new IllegalStateException("listener failed");
			}
		});
		Board.waitFor(() -> calls.get() >= 3);
		Board.assertReported(mark, "java.lang.IllegalStateException: listener failed");
	}

	@Test
	public void alarmFiresOnceAfterItsDelay() throws Exception {
		for (boolean threads : new boolean[] {false, true}) {
			AtomicInteger fired = new AtomicInteger();
			String[] firedOn = new String[1];
			long[] firedAt = new long[1];
			// The flag is reset right after construction, yet the thread name still differs, so
			// each alarm takes the mode in force when it is created.
			Alarm.useThreadsForAlarms = threads;
			Alarm alarm = new Alarm(30, "test alarm") {
				public void timesup() {
					firedAt[0] = System.currentTimeMillis();
					firedOn[0] = Thread.currentThread().getName();
					fired.incrementAndGet();
				}
			};
			Alarm.useThreadsForAlarms = false;
			Board.waitFor(() -> fired.get() == 1);
			// A further whole cycle proves the alarm does not fire a second time.
			Board.waitCycles();
			assertEquals(1, fired.get());
			assertTrue(firedAt[0] >= alarm.getDeadline());
			// A threaded alarm runs on a thread named after its label; otherwise it runs on the
			// loop thread.
			assertEquals(threads ? "test alarm" : "RoboDC update thread", firedOn[0]);
		}
	}
}
