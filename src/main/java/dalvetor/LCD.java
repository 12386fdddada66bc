/*
 * Drives the text display through native methods. Construction first ensures that the RoboDC
 * singleton, and with it the native library, exists.
 */
package dalvetor;

public class LCD {

    static RoboDC rdc = null;

    public LCD() throws DalveTorException {
	if (rdc == null) {
	    rdc = RoboDC.getRoboDC();
	}
    };

    synchronized public native void clear();
    synchronized public native void writeLine(int line, String line_text);
    synchronized public native void setCursor(int line, int column);
    synchronized public native void writeString(String string);

}
