/*
 * Drives a robot: a cruise behavior runs the wheels forward at half speed, and hands control to an
 * avoid behavior while the front sensor reads above THRESHOLD. Avoid reverses at half speed and
 * turns the head left until the reading falls back, then disables itself. Disabling an overriding
 * behavior re-enables the one it overrode, as BehaviorTest checks. All devices and behaviors are
 * set up before the loop thread starts. After the run time an alarm stops every behavior and
 * motor, shows the encoder count and releases the latch that main waits on.
 */
import dalvetor.*;
import java.util.concurrent.CountDownLatch;

/*
	Example user program, started by dalvetor.Main: drives forward, backs off while the front
	sensor reads above THRESHOLD, and ends after the run time in seconds given as argument.
*/

public class main {
	static final int THRESHOLD = 100;

	public static void main(String[] args) throws Exception {
		// With no argument the run lasts 5 seconds; a non-numeric argument throws
		// NumberFormatException.
		int seconds = args.length > 0 ? Integer.parseInt(args[0]) : 5;
		RoboDC rdc = RoboDC.getRoboDC();
		rdc.cycleTime = 250;
		final Motor wheels = new Motor(0, true);
		final Servo head = new Servo(0);
		final AnalogPort front = new AnalogPort(AnalogPort.AIN0_PORT);
		final Encoder odometer = new Encoder(0);
		final LCD lcd = new LCD();
		lcd.writeLine(1, "example: " + seconds + " s");
		head.enable();
		head.setPulseWidth(Servo.MIDDLE);

		final Behavior avoid = new Behavior("avoid") {
			public void behave() {
				wheels.setSpeed(Motor.MAXREVERSE / 2);
				head.setPulseWidth(Servo.MAX_LEFT);
				lcd.writeLine(2, "obstacle " + front.getValue());
				// Cruise switches only on a reading strictly above THRESHOLD, so a reading of
				// exactly 100 counts as clear here and ends the avoidance.
				if (front.getValue() <= THRESHOLD) {
					disable();
				}
			}
		};
		final Behavior cruise = new Behavior("cruise") {
			public void behave() throws DalveTorException {
				wheels.setSpeed(Motor.MAXFORWARD / 2);
				if (front.getValue() > THRESHOLD) {
					// Override disables cruise and runs avoid in its place.
					avoid.override(this);
				}
			}
		};
		cruise.enable();

		final CountDownLatch over = new CountDownLatch(1);
		// The 1000L makes the product a long, so a large seconds value cannot overflow int.
		new Alarm(seconds * 1000L, "end of run") {
			public void timesup() {
				Behavior.disableAll();
				Motor.stopAll();
				lcd.writeLine(3, "distance " + odometer.getCount());
				over.countDown();
			}
		};
		rdc.startRoboDCThread();
		// Blocks the main thread until the alarm counts down, so the program does not end before
		// the run does.
		over.await();
	}
}
