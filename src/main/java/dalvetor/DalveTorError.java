/*
 * Unchecked error declared by the hardware calls in RoboDC.
 */
package dalvetor;

public class DalveTorError extends Error {
	public DalveTorError() {}
	public DalveTorError(String s) { super(s); }
}
