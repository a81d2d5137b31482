/*
 * Keeps a static table of named timers, in start order, that outlives any one Monitor. A periodic
 * driver task scans that table and posts each due expiration to a single-threaded event executor,
 * which calls the starting notifier's timerNotify. start, reset, cancel, configure and every scan
 * run under the map's lock. Only the notification itself runs outside the lock, on the event
 * thread, after it rechecks the cancelled flag. timerDelay is in milliseconds and timer intervals
 * in nanoseconds.
 */
package com.lanbeto.platform.swtimer;

import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.RejectedExecutionException;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * The Software Timer Monitor.<br>
 * <br>
 * A recurring timer every timerDelay milliseconds drives it. On each run,
 * every timer that is due posts its expiration to an event queue holding at
 * most maxPendingEvents - 1 expirations, and the Monitor thread takes them in
 * order and notifies the TimerNotifier that started the timer. An expiration
 * that finds the queue full stays due and is posted on a later run.<br>
 * <br>
 * All times are in nanoseconds.
 */
class Monitor {
    /**
     * A started timer.
     */
    private static class Timer {
        final TimerNotifier notifier;
        final Object context;
        final boolean recurring;
        long interval;
        long expiry;
        /**
         * Volatile because the event thread reads it without the lock; it lets a posted but not
         * yet run expiration be skipped.
         */
        volatile boolean cancelled;

        Timer(TimerNotifier notifier, Object context, boolean recurring, long interval) {
            this.notifier = notifier;
            this.context = context;
            this.recurring = recurring;
            this.interval = interval;
            this.expiry = System.nanoTime() + interval;
        }
    }

    /**
     * The running timers by name, kept from one Monitor to the next. Every
     * access to them, and to the fields below, holds this map's lock.
     */
    private static final Map<String, Timer> timers = new LinkedHashMap<>();
    /**
     * Only grows, and only under the lock, so each name that start hands out is new within this
     * process.
     */
    private static long lastTimerId;
    private static Monitor current;

    private final ScheduledThreadPoolExecutor driver;
    private final ThreadPoolExecutor events;

    private Monitor(String monitorName, long timerDelay, long maxPendingEvents) {
        // Both executors use this factory, so the driver and the event thread are named
        // monitorName and, being daemons, never keep the JVM alive.
        ThreadFactory threads = task -> {
            Thread thread = new Thread(task, monitorName);
            thread.setDaemon(true);
            return thread;
        };
        // One worker plus maxPendingEvents - 1 queue slots: with 10, nine expirations wait while
        // one is delivered, and any further execute throws RejectedExecutionException.
        events = new ThreadPoolExecutor(1, 1, 0, TimeUnit.MILLISECONDS,
            new ArrayBlockingQueue<>((int) maxPendingEvents - 1), threads);
        driver = new ScheduledThreadPoolExecutor(1, threads);
        // The first scan comes one timerDelay after construction, and scans never overlap.
        driver.scheduleAtFixedRate(this::run, timerDelay, timerDelay, TimeUnit.MILLISECONDS);
    }

    /**
     * Makes a new Monitor the current one. The old one stops once it has
     * delivered what it had posted, and its running timers go on in the new one.
     */
    static void configure(String monitorName, long timerDelay, long maxPendingEvents) {
        synchronized (timers) {
            if (current != null) {
                // Holding the lock means no old scan is midway; queued expirations still run,
                // while later scans of the shared table come from the new driver.
                current.driver.shutdown();
                current.events.shutdown();
            }
            current = new Monitor(monitorName, timerDelay, maxPendingEvents);
        }
    }

    /**
     * Starts a timer, and the default Monitor if none was configured.
     * @return The new timer's name.
     */
    static String start(TimerNotifier notifier, long interval, Object context, boolean recurring) {
        synchronized (timers) {
            if (current == null) {
                // The lock is reentrant, so configure can take it again here.
                configure("SoftwareTimerMonitor", 10, 10);
            }
            String timerName = "swtimer-" + ++lastTimerId;
            timers.put(timerName, new Timer(notifier, context, recurring, interval));
            return timerName;
        }
    }

    /**
     * Gives a running timer a new interval, counted from now.
     */
    static Result reset(String timerName, long interval) {
        synchronized (timers) {
            Timer timer = timers.get(timerName);
            if (timer == null) {
                return Result.Fail;
            }
            timer.interval = interval;
            // The new expiry is counted from now, not from the old expiry; an expiration already
            // posted is still delivered.
            timer.expiry = System.nanoTime() + interval;
            return Result.Ok;
        }
    }

    /**
     * Removes a timer: no expiration of it is delivered after this returns,
     * save one whose delivery had begun.
     */
    static void cancel(String timerName) {
        synchronized (timers) {
            Timer timer = timers.remove(timerName);
            if (timer != null) {
                timer.cancelled = true;
            }
        }
    }

    /**
     * Posts the expiration of every timer that is due, until the queue is full.
     */
    private void run() {
        synchronized (timers) {
            long now = System.nanoTime();
            for (Iterator<Map.Entry<String, Timer>> it = timers.entrySet().iterator(); it.hasNext();) {
                Map.Entry<String, Timer> entry = it.next();
                String timerName = entry.getKey();
                Timer timer = entry.getValue();
                // Compared by subtraction so the test stays right across nanoTime wraparound.
                if (now - timer.expiry < 0) {
                    continue;
                }
                try {
                    events.execute(() -> {
                        if (!timer.cancelled) {
                            timer.notifier.timerNotify(timerName, timer.context);
                        }
                    });
                } catch (RejectedExecutionException full) {
                    // The refused timer keeps its expiry and stays in the table, so it and every
                    // later timer are tried on the next scan.
                    return;
                }
                if (timer.recurring) {
                    // Advancing from the old expiry keeps a fixed rate: with a 10 ms interval and
                    // a scan at 25 ms, expiry moves from 10 to 20, still due, so the next scan
                    // posts again.
                    timer.expiry += timer.interval;
                } else {
                    // Once posted, a one-shot leaves the table, so reset then fails and cancel
                    // finds nothing.
                    it.remove();
                }
            }
        }
    }
}
