/*
 * Starts the user class main through Main.main and checks stderr for its banner, the user output
 * and the report Main prints when the user program throws.
 */
package dalvetor;

import static org.junit.Assert.assertTrue;

import java.util.regex.Matcher;
import java.util.regex.Pattern;
import org.junit.Test;

public class MainTest {
	@Test
	public void mainShowsTheBannerAndRunsTheUserProgram() {
		int mark = Board.mark();
		Main.main(new String[] {"3", "fast"});
		Matcher banner = Pattern.compile("(?m)^(\\S+ Release 1\\.08)$").matcher(Board.reported(mark));
		assertTrue(banner.find());
		Board.assertReported(mark, "robodc: lcd line 0: \"" + banner.group(1) + "\"", "user program: 3 fast");
	}

	@Test
	public void mainReportsAnExceptionOfTheUserProgram() {
		int mark = Board.mark();
		// Main.main returns normally here, so the user program's exception is only printed.
		Main.main(new String[] {"fail"});
		Board.assertReported(mark, "dalvetor.Main.main caught an exception while invoking main.main",
			"java.lang.Exception: user program failed");
	}
}
