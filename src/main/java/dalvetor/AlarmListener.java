package dalvetor;

/**
 * Polled once per RoboDC cycle; after timesup() has run, the slot is cleared and never called
 * again.
 */
public interface AlarmListener {

    /**
     * Absolute time in currentTimeMillis milliseconds.
     */
    public long getDeadline();

    public void timesup() throws DalveTorException;
    }

/* to implement an alarm listener, do the following:
   1. create your own alarm listener class, and implement the above interface
   2. somewhere in your class's constructor, do this:

   RoboDC rdc = RoboDC.getRoboDC();
   rdc.addAlarmListener(this);

   with this in place, the RoboDC main loop calls "timesup()" once, on the first cycle after the
   deadline returned by "getDeadline()" has passed.

*/
