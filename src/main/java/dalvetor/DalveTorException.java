/*
 * Checked exception for port claim conflicts, bad ports and behaviour rules.
 */
package dalvetor;

public class DalveTorException extends Exception {
	public DalveTorException() {}
	public DalveTorException(String s) { super(s); }
}
