package com.lanbeto.platform.swtimer;

import com.lanbeto.platform.annotation.Managed;

/**
 * Allows applications to receive notifications that a timer has expired.<br>
 * To be notified when a timer expires an application transaction must:
 * <ul>
 * <li>Derive a class from the <code>TimerNotifier</code> class.</li>
 * <li>Override the timerNotify method.</li>
 * <li>Create an instance of the derived <code>TimerNotifier</code>.</li>
 * <li>Start a timer using one of the start methods.</li>
 * </ul>
 * <br>
 * The first three steps can be performed in any order but a timer must be
 * started for the TimerNotifier to receive notification.
 * 
 * <h3>Example derived class</h3>
 * <code>
 * <pre>
 * &#64;Managed<br>
 * public class DerivedTimerNotifier extends TimerNotifier {
 *     public void timerNotify(String timerName, Object context) {
 *         // Insert code here
 *     }
 * }
 * </pre>
 * </code>
 */
@Managed
public class TimerNotifier {
    /**
     * Allows applications to receive notification of a one-shot timer.
     * <br>
     * The timer method will be invoked once after the specified time interval.
     * A one-shot timer is simply a timer that is only fired once.
     * <br>
     * This method will not start the timer if the transaction that calls it
     * rolls back.
     * 
     * @param timeout The time interval, specified in milliseconds, before the
     * next timer notification.
     * @param context A Java object that can be used to pass information to the
     * timer callback.
     * @return The service name of the newly started one shot timer.
     */
    public final String startOneShot(int timeout,
                                       Object context) {
        return Monitor.start(this, timeout * 1000000L, context, false);
    }
                                       
    /**
     * Allows applications to receive notification of a recurring timer.
     * <br>
     * The timer method will be invoked repeatedly after a specified time
     * interval. A recurring timer is one that remains valid and active until
     * cancelled.
     * <br>
     * This method will not start the timer if the transaction that calls it
     * rolls back.
     * 
     * @param timeout The time interval, specified in milliseconds, before the
     * next timer notification.
     * @param context A Java object that can be used to pass information to the
     * timer callback.
     * @return The service name of the newly started recurring timer.
     */
    public final String startRecurring(int timeout,
                                         Object context) {
        return Monitor.start(this, timeout * 1000000L, context, true);
    }
                                         
    /**
     * Resets the timer interval.
     * <br>
     * This method will not reset a timer if the transaction that calls it
     * rolls back.
     * 
     * @param timerName The service name to identify the timer.
     * @param timeout The time interval, specified in milliseconds, before the
     * next timer notification.
     * @return
     * The following table contains all possible return values:
     * <table border="0" >
     * <tr><th>Possible Return Value</th><th>&nbsp;</th></tr>
     * <tr><td>Result.Ok</td><td>Timer was reset or started.</td></tr>
     * <tr><td>Result.Fail</td><td>Timer could not be <br>started or reset.</td></tr>
     * </table>
     */
    public final Result reset(String timerName,
                                int timeout) {
        return Monitor.reset(timerName, timeout * 1000000L);
    }

    /**
     * Allows applications to receive high resolution notification of a
     * one-shot timer.
     * <br>
     * The timer method will be invoked after the specified time interval,
     * timeout nanoseconds. A one-shot timer is simply a timer that is only
     * fired once.
     * <br>
     * This method will not start the timer if the transaction that calls it
     * rolls back.
     * 
     * @param timeout The time interval, specified in 
     * nanoseconds, before the next timer notification.
     * @param context A Java object that can be used to pass information to the
     * timer callback.
     * @return The service name of the newly started one shot timer.
     */
    public final String highResolutionStartOneShot(int timeout,
                                                     Object context) {
        return Monitor.start(this, timeout, context, false);
    }

    /**
     * Allows applications to receive high resolution notification of a
     * recurring timer. This timer is equivalent to startRecurring but with
     * the interval given in nanoseconds.
     * <br>
     * The timer method will be repeatedly invoked every interval. A
     * recurring timer is one that remains valid and active until cancelled.
     * <br>
     * This method will not start the timer if the transaction that calls it
     * rolls back.
     * 
     * @param timeout The time interval, specified in nanoseconds, 
     * before the next timer notification.
     * @param context A Java object that can be used to pass information to the
     * timer callback.
     * @return The service name of the newly started recurring timer.
     */
    public final String highResolutionStartRecurring(
        int timeout,
        Object context) {
        return Monitor.start(this, timeout, context, true);
    }

    /**
     * Reset the timer period.
     * @param timerName The service name to identify the timer.
     * @param timeout The new period, in nanoseconds.
     * @return Result.Ok if the timer was reset, otherwise Result.Fail.
     */
    public final Result highResolutionReset(String timerName,
                                              int timeout) {
        return Monitor.reset(timerName, timeout);
    }

    /**
     * Cancels (stops) a timer.
     * <br>
     * This method will not cancel a timer if the transaction that calls it
     * rolls back.
     * @param timerName The service name to identify the timer.
     */
    public final void cancel(String timerName) {
        Monitor.cancel(timerName);
    }
        
    /**
     * The timer notification.
     * <br>
     * This method must be overridden by a derived class to handle notifications
     * from timers started by an instance of that class.
     * <br>
     * @param timerName The service name of the timer that expired.
     * @param context An application supplied context specified when
     * the timer was started. Used to pass extra information to the notification.
     */
    public void timerNotify(String timerName,
                        Object context) {
    }
                                    
    /**
     * Takes the same parameters as timerNotify. Because it is private, a derived class can neither
     * call nor override it, so overriding timerNotify leaves this method in place.
     */
    private native void timerNotify_super(String timerName,
                        Object context);
                        
    /**
     * Runtime type name for this class. It stays fixed if the Java class is renamed, so both must
     * be changed together.
     */
    private static final String _RuntimeType = "swtimer::TimerNotifier";
}
