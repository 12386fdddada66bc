/*
 * Counts down to a deadline set a given delay after construction, then calls timesup once. It does
 * this either on its own daemon thread or, by default, through the shared RoboDC loop. Subclasses
 * override timesup.
 */
package dalvetor;

public class Alarm implements Runnable, AlarmListener {

    long whenMillis = 0;
    Thread thread;
    String alarmName;

    public static boolean useThreadsForAlarms = false;

    public Alarm(long delay, String threadName) {
	whenMillis = delay + System.currentTimeMillis();
	alarmName = threadName;
	if (useThreadsForAlarms) {
	    thread = new Thread(this, threadName);
	    thread.setDaemon(true);
	    thread.start();
	} else {
	    RoboDC.getRoboDC().addAlarmListener(this);
	}
    }

    public long getDeadline() { return whenMillis; }

    public void timesup() throws DalveTorException {}

    /**
     * Used only in thread mode: sleeps until the deadline, rechecks the clock after any interrupt,
     * then calls timesup once and ends.
     */
    public void run() {
	while (true) {
	    long now = System.currentTimeMillis();
	    if (whenMillis <= now) {
		try {
		    timesup();
		} catch (Exception e) {
		    e.printStackTrace();
		}
		break;
	    }
	    try {
		Thread.sleep(whenMillis - now);
	    } catch (InterruptedException e) {}
	}
    }

}
