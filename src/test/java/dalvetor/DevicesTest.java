/*
 * Claims each device type, lets the shared loop run, then checks either what the board returns or
 * the command lines it prints on stderr. Every claim can be made only once; a second claim, or an
 * out-of-range number, throws DalveTorException. Board.mark taken first limits each check to the
 * output of the current test.
 */
package dalvetor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;

import org.junit.Test;

public class DevicesTest {
	@Test
	public void analogPortsReadTheirChannels() throws Exception {
		AnalogPort ain3 = new AnalogPort(AnalogPort.AIN3_PORT);
		AnalogPort ain24 = new AnalogPort(AnalogPort.AIN24_PORT);
		// Readings are refreshed by the loop, so a whole cycle must pass before getValue shows the
		// channel.
		Board.waitCycles();
		assertEquals(12, ain3.getValue());
		assertEquals(124, ain24.getValue());
		assertThrows(DalveTorException.class, () -> new AnalogPort(AnalogPort.AIN3_PORT));
	}

	@Test
	public void encodersCountAndReset() throws Exception {
		int mark = Board.mark();
		Encoder enc0 = new Encoder(0);
		Encoder enc5 = new Encoder(5);
		Board.waitCycles();
		assertEquals(5, enc0.getCount());
		assertEquals(30, enc5.getCount());
		// Only encoder 0 is reset; encoder 5 keeps its count of 30.
		Board.rdc.encoder_reset_count(0);
		Board.waitCycles();
		assertEquals(0, enc0.getCount());
		assertEquals(30, enc5.getCount());
		Encoder.resetAllCounts();
		Board.waitCycles();
		assertEquals(0, enc5.getCount());
		assertThrows(DalveTorException.class, () -> new Encoder(RoboDC.ENC_NUMPORTS));
		assertThrows(DalveTorException.class, () -> new Encoder(5));
		// Finalizing the encoders that failed above must leave encoder 0 claimed.
		new Encoder(7);
		// Bit 7 (0x80) of portsInUse belongs to encoder 7. The loop forces collection and
		// finalization until the unreferenced encoder releases that bit, so by then the objects
		// from the failed constructions have had the chance to be finalized as well.
		Board.waitFor(() -> { System.gc(); System.runFinalization(); return (Encoder.portsInUse & 0x80) == 0; });
		assertThrows(DalveTorException.class, () -> new Encoder(0));
		enc0.configure(1, 3);
		// assertReported only checks that each line appears, not their order.
		Board.assertReported(mark, "robodc: encoders enable 1", "robodc: encoder 0 configure socket 1 type 3");
	}

	@Test
	public void motorsReachTheBoard() throws Exception {
		int mark = Board.mark();
		new Motor(0).setSpeed(100);
		new Motor(1, 2).setSpeed(-50);
		// The true flag makes this motor drive the pair 3 and 4, so motor 4 is already claimed,
		// and MAXFORWARD is sent as 255.
		new Motor(3, true).setSpeed(Motor.MAXFORWARD);
		Motor.stopAll();
		Motor.nitroEnable();
		Motor.nitroDisable();
		Board.assertReported(mark, "robodc: motor 0 speed 100", "robodc: motors 1 2 speed -50",
			"robodc: motors 3 4 speed 255", "robodc: all motors stop", "robodc: motor 19 speed 240",
			"robodc: motor 19 speed 0");
		assertThrows(DalveTorException.class, () -> new Motor(4));
		// Motor 2 was claimed by the pair 1 and 2 above.
		assertThrows(DalveTorException.class, () -> new Motor(2, 5));
	}

	@Test
	public void servosReachTheBoard() throws Exception {
		int mark = Board.mark();
		Servo servo = new Servo(1);
		servo.enable();
		servo.setPulseWidth(Servo.MIDDLE);
		servo.disable();
		Board.assertReported(mark, "robodc: servo 1 enable 1", "robodc: servo 1 pulse width 0xf63c",
			"robodc: servo 1 enable 0");
		assertThrows(DalveTorException.class, () -> new Servo(1));
	}

	@Test
	public void lcdLinesChange() throws Exception {
		// The LCD is created before the mark, so any output from construction is left out of the
		// check.
		LCD lcd = new LCD();
		int mark = Board.mark();
		lcd.writeLine(1, "hello");
		// "hello" fills columns 0 to 4. Writing at column 6 leaves column 5 blank, so the line
		// reads "hello world".
		lcd.setCursor(1, 6);
		lcd.writeString("world");
		lcd.clear();
		lcd.writeString("x");
		lcd.setCursor(1, 0);
		lcd.writeString("y");
		Board.assertReported(mark, "robodc: lcd line 1: \"hello world\"", "robodc: lcd line 0: \"x\"",
			"robodc: lcd line 1: \"y\"");
	}
}
