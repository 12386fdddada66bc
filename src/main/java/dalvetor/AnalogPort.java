/*
 * Reads analog-to-digital channels through the RoboDC singleton. Each instance claims one channel
 * bit in a shared mask, and getValue returns that channel's byte from a shared array. The first
 * instance created registers itself as the update listener, so the RoboDC loop refreshes the whole
 * array once per cycle for every instance. finalize releases the claim.
 */
package dalvetor;

public class AnalogPort implements UpdateListener {

    /**
     * One byte per channel, shared by all instances and filled in place by adc_get_values.
     */
    static byte[] values = new byte[RoboDC.ADC_NUMPORTS];
    static int portsInUse = 0;
    static RoboDC rdc = null;

    int port;

    public final static int AIN0_PORT = 0;
    public final static int AIN1_PORT = 1;
    public final static int AIN2_PORT = 2;
    public final static int AIN3_PORT = 3;
    public final static int AIN4_PORT = 4;
    public final static int AIN5_PORT = 5;
    public final static int AIN6_PORT = 6;
    public final static int AIN7_PORT = 7;
    public final static int AIN8_PORT = 8;
    public final static int AIN9_PORT = 9;
    public final static int AIN10_PORT = 10;
    public final static int AIN11_PORT = 11;
    public final static int AIN12_PORT = 12;
    public final static int AIN13_PORT = 13;
    public final static int AIN14_PORT = 14;
    public final static int AIN15_PORT = 15;
    public final static int AIN16_PORT = 16;
    public final static int AIN17_PORT = 17;
    public final static int AIN18_PORT = 18;
    public final static int AIN19_PORT = 19;
    public final static int AIN20_PORT = 20;
    public final static int AIN21_PORT = 21;
    public final static int AIN22_PORT = 22;
    public final static int AIN23_PORT = 23;
    /**
     * Channels 24 to 31 map to indexes in reverse order, so AIN24 reads index 31 and AIN31 reads
     * index 24.
     */
    public final static int AIN24_PORT = 31;
    public final static int AIN25_PORT = 30;
    public final static int AIN26_PORT = 29;
    public final static int AIN27_PORT = 28;
    public final static int AIN28_PORT = 27;
    public final static int AIN29_PORT = 26;
    public final static int AIN30_PORT = 25;
    public final static int AIN31_PORT = 24;

    public AnalogPort(int _port) throws DalveTorException {

	port = _port;
	// rdc is static, so only the first AnalogPort ever built joins the update loop; later
	// instances rely on that one refreshing the shared array.
	if (rdc == null) {
	    rdc = RoboDC.getRoboDC();
	    rdc.addUpdateListener(this);
	}
	// Example: port 3 gives mask 8; a second AnalogPort(3) finds bit 3 already set and throws.
	int portmask = 1 << port;
	if ((portmask & portsInUse) != 0) {
	    port = -1;				// not claimed, so finalize must release nothing
	    throw new DalveTorException("adc port already in use: " + Long.toString(portmask) + " " + Long.toString(portsInUse));
	}
	portsInUse |= portmask;
    }

    synchronized public void finalize() {
	if (port < 0) {
	    return;
	}
	int portmask = 1 << port;
	portsInUse &= ~portmask;
    }

    synchronized public byte getValue() {
	if (values == null) {
	    System.err.println("AnalogPort.getValue: values array is null");
	}
	return values[port];
    }

    /**
     * Does the same refresh as update without needing an instance, but rdc is only set by the
     * constructor, so at least one AnalogPort must exist first.
     */
    synchronized public static void updateValues() throws DalveTorError {
	rdc.adc_get_values(values);
    }

    synchronized public void update() throws DalveTorError {
	rdc.adc_get_values(values);
    }
}
