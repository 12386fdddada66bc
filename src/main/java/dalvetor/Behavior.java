package dalvetor;

public class Behavior implements BehaveListener {

    /* use this class to express and modularize behaviors -- includes features
       for activating and deactivating behaviors, for automatically finding and
       invoking the current behaviors, and for prioritizing them. */

    static Behavior[] behaviors = new Behavior[128];
    /**
     * The array never grows, so at most 128 behaviors can be constructed.
     */
    static int nBehaviors = 0;

    /**
     * Disables every behavior and drops every override link, so none is re-enabled along the way.
     */
    public static void disableAll() {
	for (int i = 0; i < nBehaviors; i++) {
	    behaviors[i].enabled = false;
	    behaviors[i].overriding = null;
	}
    }

    String behaviorName = null;
    boolean enabled = false;

    /**
     * The behavior this one suspended and will re-enable when disabled; at most one at a time.
     */
    Behavior overriding = null;
    Behavior overriddenBy = null;

    public Behavior(String behaviorName) {
	this.behaviorName = behaviorName;
	behaviors[nBehaviors++] = this;
	RoboDC rdc = RoboDC.getRoboDC();
	rdc.addBehaveListener(this);
    }

    public String getName() { return this.behaviorName; }

    public void behave() throws DalveTorException {}

    public boolean isEnabled() { return enabled; }

    public void enable() {
	this.enabled = true;
    }

    /**
     * Hands control back: the suspended behavior runs again from the next cycle.
     */
    public void disable() {
	this.enabled = false;			/* will never get invoked */
	if (this.overriding != null) {
	    this.overriding.enable();		/* should get re-invoked */
	    this.overriding = null;
	}
    }

    /**
     * Requires the target enabled, this one disabled and not already overriding; afterwards
     * exactly one of the pair is enabled.
     */
    synchronized public void override(Behavior overridden) throws DalveTorException {
	if (!overridden.isEnabled()) {		/* enable assertion on argument */
	    throw new DalveTorException("Behavior " + overridden.getName() + " is inactive -- can't override");
	}
	if (this.enabled) {			/* enable assertion on this */
	    throw new DalveTorException("Behavior " + this.getName() + " is active -- "
	        + "can't override another behavior");
	}
	if (this.overriding != null) {		/* enable assertion on this.overriding */
	    throw new DalveTorException("Behavior " + this.getName() + " is already overriding "
		+ this.overriding.getName() + " -- can't override another behavior");
	}
	this.overriding = overridden;		/* do it */
	overridden.enabled = false;
	this.enabled = true;
    }


};
