/*
 * Called by the RoboDC loop once per cycle, before enabled behaviours run.
 */
package dalvetor;

public interface UpdateListener {
    public void update();
    }
