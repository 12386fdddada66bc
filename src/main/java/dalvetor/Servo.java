/*
 * Claims one servo port per instance in a shared bit mask and forwards enable, disable and
 * pulse-width settings to RoboDC, holding the RoboDC lock around each call. finalize releases the
 * claim unless the constructor failed.
 */
package dalvetor;

public class Servo {

    static RoboDC rdc = null;

    int port;					/* servo port used by this object */
    static int portsInUse = 0;

    /**
     * Pulse-width values for setPulseWidth, taken from RoboDC.
     */
    public final static int MAX_LEFT = RoboDC.SERVO_MAX_LEFT;
    public final static int MIDDLE = RoboDC.SERVO_MIDDLE;
    public final static int MAX_RIGHT = RoboDC.SERVO_MAX_RIGHT;

    public Servo(int _servo_num) throws DalveTorException {
	if (rdc == null) {
	    rdc = RoboDC.getRoboDC();
	}
	// The check and the set of the mask happen under one lock, so two threads cannot both claim
	// the same port.
	synchronized (rdc) {
	    int mask = 1 << _servo_num;
	    port = _servo_num;			/* remember which servo port was selected */
	    if ((mask & portsInUse) != 0) {
		port = -1;			/* not claimed, so finalize must release nothing */
		throw new DalveTorException("servo port already in use");
	    }
	    portsInUse |= mask;
	}
    }

    public void finalize() {
	synchronized (rdc) {
	    if (port < 0) {
		return;
	    }
	    int mask = 1 << port;
	    portsInUse &= ~mask;
	}
    }

    public void enable() throws DalveTorError {
	synchronized (rdc) {
	    rdc.servo_enable_port(port, 1);
	}
    }

    public void disable() throws DalveTorError {
	synchronized (rdc) {
	    rdc.servo_enable_port(port, 0);
	}
    }

    public void setPulseWidth(int pulseWidth) throws DalveTorError {
	synchronized (rdc) {
	    rdc.servo_set_port(port, pulseWidth);
	}
    }
}
