/*
 * Tracks one of the RoboDC encoder counters per instance, claiming its number in a shared bit
 * mask. The encoders are switched on together when the first one is claimed and off together when
 * finalize releases the last. Only the first instance registers for updates, and its update
 * refreshes the shared counts array each loop cycle for every instance.
 */
package dalvetor;

public class Encoder implements UpdateListener {
    static RoboDC rdc = null;
    int port = -1;			/* stays -1 if the constructor throws before claiming */
    static int portsInUse = 0;
    static byte[] counts = new byte[RoboDC.ENC_NUMPORTS];

    public Encoder(int _encoder_num) throws DalveTorException {
	if (rdc == null) {
	    rdc = RoboDC.getRoboDC();
	    rdc.addUpdateListener(this);
	}
	if (_encoder_num >= RoboDC.ENC_NUMPORTS) {
	    throw new DalveTorException("encoder port out of range");
	}
	int mask = 1 << _encoder_num;
	if ((mask & portsInUse) != 0) {
	    throw new DalveTorException("encoder port already in use");
	}
	// Only the step from no claims to one claim enables the hardware; later constructors leave it
	// as it is.
	if (portsInUse == 0) {
	    rdc.encoder_enable_all(1);	// turn them on -- enable all at once
	}
	port = _encoder_num;
	portsInUse |= mask;
    }

    synchronized public void finalize() throws DalveTorError {
	if (port < 0) {
	    return;				// no claim to release
	}
	int mask = 1 << port;
	portsInUse &= ~mask;
	// Mirrors the constructor: the encoders are switched off only once the last claimed bit is
	// cleared.
	if (portsInUse == 0) {
	    rdc.encoder_enable_all(0);	// turn them off -- disable all at once
	}
    }

    synchronized public static void enableAll() throws DalveTorError { rdc.encoder_enable_all(1); }
    synchronized public static void disableAll() throws DalveTorError { rdc.encoder_enable_all(0); }

    synchronized public void configure(int socket, int type) throws DalveTorError {
	rdc.encoder_configure(port, socket, type);
    }

    synchronized public static void resetAllCounts() throws DalveTorError {
	rdc.encoder_reset_counts();
    }

    /**
     * Counts are bytes, so the value is sign-extended: a stored 0xFF reads as -1.
     */
    synchronized public int getCount() throws DalveTorError { return counts[port]; }

    synchronized public static void updateAllCounts() throws DalveTorError {
	if (counts == null) {
	    counts = new byte[RoboDC.ENC_NUMPORTS];
	} else {
	    rdc.encoder_get_counts(counts);
	}
    }

    synchronized public void update() throws DalveTorError {
	if (counts == null) {
	    counts = new byte[RoboDC.ENC_NUMPORTS];
	} else {
	    rdc.encoder_get_counts(counts);
	}
    }

}
