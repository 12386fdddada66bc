/*
 * Singleton gateway to a USB-attached board: loading the class loads the native library, and the
 * first getRoboDC call initializes USB and stores the instance. Device classes call its
 * synchronized native methods and also lock on the instance around their own calls. Alarm, update
 * and behave listeners register in growable arrays. Once startRoboDCThread launches the daemon
 * thread, run repeatedly fires due alarms once each, calls every update listener, calls every
 * enabled behaviour, and then sleeps out the rest of cycleTime.
 */
package dalvetor;

public class RoboDC implements Runnable {
	/* this interfaces only to one particular RoboDC */

	public final static int ADC_NUMPORTS = 32;
	public final static int ENC_NUMPORTS = 8;
	public final static int SERVO_NUMPORTS = 4;
	public final static int MTR_VECLEN= 8;

	static {
		// The native methods below are resolved from this library, which is loaded when the class
		// is initialized.
		System.loadLibrary("robodc");
	}

	private static RoboDC rdc;

	private Thread robodcThread;

	/**
	 * Private, so instances come only from getRoboDC. rdc is assigned after usb_init returns, so a
	 * failed init leaves rdc null and a later call tries again.
	 */
	private RoboDC() throws DalveTorError {
		usb_init();
		rdc = this;
	}

	/**
	 * The loop in run starts only when this is called, so listeners registered earlier wait for
	 * the first cycle. The thread is a daemon, so it does not keep the JVM alive after the main
	 * program returns.
	 */
	public void startRoboDCThread() {
		try {
			robodcThread = new Thread(this, "RoboDC update thread");
			robodcThread.setDaemon(true);
			robodcThread.start();
			System.err.println("RoboDC update thread started");
		} catch (Exception e) {
			System.err.println("dalvetor.RoboDC caught an exception while creating the robodcThread");
			e.printStackTrace();
			throw new DalveTorError("failed to create robodcThread");
		}
	}

	/**
	 * Synchronized on the class, so two threads asking at once cannot both construct; the
	 * constructor itself stores the instance in rdc.
	 */
	synchronized public static RoboDC getRoboDC() throws DalveTorError {
		if (rdc != null) {
			return rdc;
		} else {
			return new RoboDC();
		}
	}

	synchronized public void downloadFirmware(String firmware_file) throws DalveTorException {
		throw new DalveTorException("download firmware unimplemented");
	}

	native private void usb_init() throws DalveTorError;
	synchronized public native void aram_read(int address, int length, byte[] buffer) throws DalveTorError;
	synchronized public native void aram_write(int address, int length, byte[] buffer) throws DalveTorError;
	synchronized public native void eeprom_read(int address, int length, byte[] buffer) throws DalveTorError;
	synchronized public native void eeprom_write(int address, int length, byte[] buffer) throws DalveTorError;
	synchronized public native int get_eeprom_width() throws DalveTorError;
	synchronized public native int get_usb_chip_rev() throws DalveTorError;
	synchronized public native void usb_renumerate();
	synchronized public native int adc_get_values(byte[] mailbox) throws DalveTorError;
	synchronized public native void set_motor_vec(int number, byte[] vector) throws DalveTorError;
	synchronized public native void servo_enable_port(int port, int enable) throws DalveTorError;
	/**
	 * Pulse-width values for servo_set_port, re-exported by Servo.
	 */
	public final static int SERVO_MAX_LEFT = 0xee00;
	public final static int SERVO_MIDDLE = 0xf63c;
	public final static int SERVO_MAX_RIGHT = 0xfe20;
	synchronized public native void servo_set_port(int port, int pulse_width) throws DalveTorError;
	synchronized public native void encoder_enable_all(int enable) throws DalveTorError;
	synchronized public native void encoder_configure(int encoder_num, int socket, int type) throws DalveTorError;
	synchronized public native void encoder_get_counts(byte[] mailbox) throws DalveTorError;
	synchronized public native void encoder_reset_count(int port) throws DalveTorError;
	synchronized public native void encoder_reset_counts() throws DalveTorError;

	/* define the repetition time for the run thread */

	public int cycleTime = 1000;		/* default -- 1000 msec */

	/* alarms are only checked once per cycle, so their resolution is
	   no finer than cycleTime. */

	private volatile int alarmListenerCount = 0;
	/**
	 * Volatile so the loop thread sees a replaced, larger array; slots are nulled after firing, so
	 * each alarm fires at most once.
	 */
	private volatile AlarmListener[] alarmListeners = new AlarmListener[32];

	synchronized public void addAlarmListener(AlarmListener al) {
		if (alarmListenerCount >= alarmListeners.length) {
			// Doubling: a 33rd listener moves the 32 existing ones into a 64-slot array.
			AlarmListener[] t = new AlarmListener[2 * alarmListeners.length];
			for (int i = 0;  i < alarmListeners.length;  i++) {
				t[i] = alarmListeners[i];
			}
			alarmListeners = t;
		}
		alarmListeners[alarmListenerCount] = al;	// stored before the loop can see the new count
		alarmListenerCount++;
	}

	private volatile int updateListenerCount = 0;
	private volatile UpdateListener[] updateListeners = new UpdateListener[32];

	synchronized public void addUpdateListener(UpdateListener ul) {
		if (updateListenerCount >= updateListeners.length) {
			UpdateListener[] t = new UpdateListener[2 * updateListeners.length];
			for (int i = 0;  i < updateListeners.length;  i++) {
				t[i] = updateListeners[i];
			}
			updateListeners = t;
		}
		updateListeners[updateListenerCount] = ul;	// stored before the loop can see the new count
		updateListenerCount++;
	}

	private volatile int behaveListenerCount = 0;
	private volatile BehaveListener[] behaveListeners = new BehaveListener[32];

	synchronized public void addBehaveListener(BehaveListener bl) {
		if (behaveListenerCount >= behaveListeners.length) {
			BehaveListener[] t = new BehaveListener[2 * behaveListeners.length];
			for (int i = 0;  i < behaveListeners.length;  i++) {
				t[i] = behaveListeners[i];
			}
			behaveListeners = t;
		}
		behaveListeners[behaveListenerCount] = bl;	// stored before the loop can see the new count
		behaveListenerCount++;
	}

	boolean verbose = false;

	public void setVerbose(boolean value) { verbose = value; }

	public boolean exitOnListenerException = false;
	public void setExitOnListenerException(boolean value) { this.exitOnListenerException = value; }
	public boolean getExitOnListenerException() { return this.exitOnListenerException; }

	/**
	 * Each pass runs three phases in a fixed order: due alarms, then update listeners, then
	 * enabled behaviours, so behaviours see values refreshed in the same pass.
	 */
	public void run() {
		if (verbose) System.err.println("RoboDC.run entered");
		while (true) {
			long now = System.currentTimeMillis();
			// Counts are read once per phase, so a listener added during a phase is picked up on
			// the next pass.
			int numberOfAlarmListeners = alarmListenerCount;
			for (int i = 0;  i < numberOfAlarmListeners;  i++) {
				AlarmListener al = alarmListeners[i];
				if (al == null) {
					// we have already called this listener
				} else {
					// Compared against the start of this pass: with cycleTime 1000, an alarm due
					// 10 ms into a cycle fires on the next pass, about 990 ms late.
					if (al.getDeadline() < now) {
						try {
							al.timesup();
						} catch (Exception e) {
							e.printStackTrace();
							// With exitOnListenerException set, a failing listener ends run and
							// with it the update thread; otherwise the error is printed and the
							// loop goes on.
							if ( ( this.exitOnListenerException ) )  {
								return;
							}
						}
						synchronized (this) {	// not while addAlarmListener copies the array
							// Cleared even when timesup threw, so a failing alarm is not retried.
							alarmListeners[i] = null;
						}
					}
				}
			}
			int numberOfUpdateListeners = updateListenerCount;
			for (int i = 0;  i < numberOfUpdateListeners;  i++) {
				try {
					if (verbose) {
						System.err.println("RoboDC.run: invoking updateListener " + updateListeners[i].toString());
					}
					updateListeners[i].update();
				} catch (Exception e) {
					e.printStackTrace();
					if ( ( this.exitOnListenerException ) )  {
						return;
					}
				}
			}
			int numberOfBehavers = behaveListenerCount;
			for (int i = 0;  i < numberOfBehavers;  i++) {
				BehaveListener bl = behaveListeners[i];
				try {
					if (bl.isEnabled()) {
						if (verbose) {
							System.err.println("RoboDC.run: invoking behaveListener " + bl.getName());
						}
						bl.behave();
					}
				} catch (Exception e) {
					e.printStackTrace();
					if ( ( this.exitOnListenerException ) )  {
						return;
					}
				}
			}
			// Example with cycleTime 1000: a 300 ms pass sleeps 700 ms; a 1200 ms pass does not
			// sleep and is reported only when verbose; a pass of exactly 1000 ms neither sleeps
			// nor reports.
			long now2 = System.currentTimeMillis();
			if (((now2 - now) > cycleTime) && (verbose)) {
				System.err.println("run: this cycle took " + Long.toString(now2 - now) + " milliseconds");
			} else if ((now2 - now) < cycleTime) {
				try {
					Thread.sleep(cycleTime - (now2 - now));
				} catch (InterruptedException e) {}
			}
		}
	}
}
