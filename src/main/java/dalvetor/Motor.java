package dalvetor;

/**
 * Claims one motor or a pair; claims live in motorsInUse and are guarded by the RoboDC instance's
 * lock.
 */
public class Motor {

    static RoboDC rdc = null;

    /**
     * Speeds run from MAXREVERSE to MAXFORWARD; negative values reverse.
     */
    public final static int MAXFORWARD = 255;
    public final static int MAXREVERSE = -255;
    public final static int STOPPED = 0;

    int motor1_num = -1;
    int motor2_num = -1;
    boolean isPair;

    /* update this variable whenever we create or destroy a motor */

    static int motorsInUse = 0;

    public Motor(int _motor1_num) throws DalveTorException {

	/* single motor */
	if (rdc == null) {
	    rdc = RoboDC.getRoboDC();
	}

	// Check and claim happen under one lock, so two threads cannot take the same motor.
	synchronized (rdc) {
	    int mask = 1 << _motor1_num;
	    if ((mask & motorsInUse) != 0) {
		throw new DalveTorException("motor already in use");
	    }
	    isPair = false;			/* remember a single motor was allocated */
	    motor1_num = _motor1_num;		/* remember which motor was selected */
	    motorsInUse |= mask;
	}
    }

    public Motor(int _motor1_num, int _motor2_num) throws DalveTorException {

	/* two motors specified */
	if (rdc == null) {
	    rdc = RoboDC.getRoboDC();
	}

	synchronized (rdc) {
	    // If both numbers are equal the mask has one bit, and that motor is claimed once.
	    int mask = (1 << _motor1_num) | (1 << _motor2_num);
	    if ((mask & motorsInUse) != 0) {
		throw new DalveTorException("one or more ports already in use");
	    }

	    motor1_num = _motor1_num;
	    motor2_num = _motor2_num;
	    isPair = true;			/* remember a motor pair was allocated */
	    motorsInUse |= mask;
	}
    }

    public Motor(int _motor_num, boolean wantsPair) throws DalveTorException {

	/* if the caller selects a motor pair, we'll select the next motor, by incrementing
	   the motor number passed in */
	if (rdc == null) {
	    rdc = RoboDC.getRoboDC();
	}
	synchronized (rdc) {
	    // Without a pair motor2 equals motor1, e.g. motor 3 gives mask 0b1000; with a pair motor 3
	    // also takes motor 4, mask 0b11000.
	    int _motor2_num = wantsPair ? _motor_num + 1 : _motor_num;
	    int mask = (1 << _motor_num) | (1 << _motor2_num);
	    if ((mask & motorsInUse) != 0) {
		throw new DalveTorException("one or more ports already in use");
	    }
	    motor1_num = _motor_num;		/* remember which motor port was selected */
	    motor2_num = _motor2_num;		/* remember which motor in the pair was selected */
	    isPair = wantsPair;			/* remember if two motors were allocated */
	    motorsInUse |= mask;
	}
    }

    /**
     * Frees exactly the bits this object claimed; isPair decides whether motor2 counts.
     */
    public void finalize() {
	synchronized (rdc) {
	    int mask = 0;
	    if (isPair) {
		mask = (1 << motor1_num) | (1 << motor2_num);
	    } else {
		mask = 1 << motor1_num;
	    }
	    motorsInUse &= ~mask;
	}
    }

    public void setSpeed(int speed) throws DalveTorError {
	// A pair is driven through one native call with the same speed for both motors.
	synchronized (rdc) {
	    if (isPair) {
		setMotorPair(motor1_num, motor2_num, speed);
	    } else {
		setSpeed(motor1_num, speed);
	    }
	}
    }

    private static native void setSpeed(int motor, int speed) throws DalveTorError;
    public native static void stopAll() throws DalveTorError;
    private native static void setMotorPair(int motor1, int motor2, int speed) throws DalveTorError;

    /**
     * Acts on global state through the motor path; no claim in motorsInUse is checked or made.
     */
    public static void nitroEnable() {
	// set the nitro flags using setSpeed() on port 19 with a magic value
	setSpeed(19, 0xF0);
    }

    public static void nitroDisable() {
	// clear the nitro flags
	setSpeed(19, 0x00);
    }

}
