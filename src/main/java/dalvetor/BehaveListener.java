package dalvetor;

/**
 * Polled every RoboDC cycle; behave() runs in that cycle whenever isEnabled() returns true.
 */
public interface BehaveListener {

    /**
     * Shown in verbose loop logging and in error messages.
     */
    public String getName();
    public boolean isEnabled();
    public void behave() throws DalveTorException;
};

/* to implement a behavior, do the following:
   1. create your own behavior class, and implement the above interface
   2. somewhere in your class's constructor, do this:

   RoboDC rdc = RoboDC.getRoboDC();
   rdc.addBehaveListener(this);

   with this in place, whenever "isEnabled()" returns true, then the "behave" method will get invoked in the main loop.

*/
