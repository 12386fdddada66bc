/*
 * Checks how behaviors hand control to one another through override. Override disables the
 * overridden behavior, and disabling the overrider enables it again. Override is refused when the
 * target is inactive, when the caller is itself active, or when the caller already overrides
 * another behavior. Behavior.disableAll halts every behave call.
 */
package dalvetor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import java.util.concurrent.atomic.AtomicInteger;
import org.junit.Test;

public class BehaviorTest {
	/**
	 * Each loop cycle that runs the returned behavior adds one to runs.
	 */
	static Behavior counting(String name, AtomicInteger runs) {
		return new Behavior(name) {
			public void behave() { runs.incrementAndGet(); }
		};
	}

	static void refused(Behavior behavior, Behavior overridden, String message) {
		assertEquals(message, assertThrows(DalveTorException.class, () -> behavior.override(overridden)).getMessage());
	}

	@Test
	public void behaviorsHandControlOverAndBack() throws Exception {
		AtomicInteger cruiseRuns = new AtomicInteger();
		AtomicInteger avoidRuns = new AtomicInteger();
		Behavior cruise = counting("cruise", cruiseRuns);
		Behavior avoid = counting("avoid", avoidRuns);
		Behavior stop = new Behavior("stop");

		cruise.enable();
		Board.waitFor(() -> cruiseRuns.get() > 0);
		avoid.override(cruise);
		assertFalse(cruise.isEnabled());
		Board.waitFor(() -> avoidRuns.get() > 0);
		avoid.disable();
		assertTrue(cruise.isEnabled());
		assertFalse(avoid.isEnabled());

		// Stop was never enabled, so there is nothing for avoid to take over.
		refused(avoid, stop, "Behavior stop is inactive -- can't override");
		stop.enable();
		// Cruise was enabled again when avoid released it, so it may not override anything.
		refused(cruise, stop, "Behavior cruise is active -- can't override another behavior");
		stop.disable();
		avoid.override(cruise);
		stop.override(avoid);
		// Stop's override has disabled avoid, but avoid still holds cruise, so it cannot take on a
		// second behavior.
		refused(avoid, stop, "Behavior avoid is already overriding cruise -- can't override another behavior");

		Behavior.disableAll();
		int runs = cruiseRuns.get() + avoidRuns.get();
		// If any behavior still ran, a whole cycle would raise the sum.
		Board.waitCycles();
		assertEquals(runs, cruiseRuns.get() + avoidRuns.get());
		stop.disable();
		avoid.disable();
		// After disableAll, disabling stop and avoid brings nothing back, so all three behaviors
		// stay off.
		assertFalse(cruise.isEnabled() || avoid.isEnabled() || stop.isEnabled());
	}
}
