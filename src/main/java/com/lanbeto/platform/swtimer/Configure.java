package com.lanbeto.platform.swtimer;

import com.lanbeto.platform.annotation.Managed;

/**
 * Configures the Software Timer subsystem.<br>
 * <br>
 * <b>Software Timer Monitor Configuration</b><br>
 * <br>
 * The Software Timer subsystem is managed by a Monitor. It allows for 
 * configuring the granularity of the recurring timer that drives the Monitor,
 * in addition to controlling the size of the event queue that is used to
 * track timer expiration. For example, setting the timerDelay to 10ms and
 * maxPendingEvents to 10 would enable a timer to fire and post the expiration
 * to the Monitor at up to every 10ms, with an event queue of size 10 for
 * the pending expirations.<br>
 * <br>
 * Note that no parameter is verified for reasonable values - it is up to
 * the application to ensure such things where required.<br>
 * <br>
 * There is a default Software Timer Monitor and configuration selected if no
 * application configuration has been done. As such, no configuration needs to
 * be done unless the default configuration is insufficient for the need.
 */
@Managed
public class Configure {
    /**
     * Sets up the Software Timer subsystem.
     * 
     * timerDelay is given in milliseconds and maxPendingEvents - 1 will
     * be the most timer expiration events that can be pending for the Software
     * Timer Monitor at any one time.
     * 
     * @param monitorName The configuration name used to set the
     * timer configuration. This can be any unique name available
     * for use for configuring a Monitor.
     * 
     * @param timerDelay The number of milliseconds between timer
     * expirations.
     * 
     * @param maxPendingEvents The size of the event queue to be
     * maintained for timer expirations. 
     */
    public final void set(String monitorName,
                           long timerDelay,
                           long maxPendingEvents) {
        Monitor.configure(monitorName, timerDelay, maxPendingEvents);
    }
    
    /**
     * Runtime type name for this class, kept as its own string. Renaming or moving the Java class
     * leaves this value unchanged, so the two can drift apart unless both are edited together.
     */
    private static final String _RuntimeType = "swtimer::Configure";
}
