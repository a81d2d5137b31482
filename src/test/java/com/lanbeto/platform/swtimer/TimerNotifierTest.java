/*
 * Exercises timers through a subclass that puts each notification into a blocking queue, which the
 * test thread polls with a timeout. Monitor state is static, so each test runs on whichever
 * monitor was configured last, possibly by an earlier test. Recurring timers are cancelled so they
 * stop notifying into later tests.
 */
package com.lanbeto.platform.swtimer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import org.junit.Test;

public class TimerNotifierTest {
    /**
     * Records each notification as "timerName context".
     */
    static class Recorder extends TimerNotifier {
        final BlockingQueue<String> notified = new LinkedBlockingQueue<>();
        /**
         * Volatile because it is written on the event thread and read on the test thread.
         */
        volatile String thread;

        @Override
        public void timerNotify(String timerName, Object context) {
            thread = Thread.currentThread().getName();
            notified.add(timerName + " " + context);
        }

        String next() throws InterruptedException {
            // Returns null after ten seconds, so a missing notification fails an assertion instead
            // of hanging.
            return notified.poll(10, TimeUnit.SECONDS);
        }

        String nextWithin(long ms) throws InterruptedException {
            return notified.poll(ms, TimeUnit.MILLISECONDS);
        }
    }

    @Test
    public void configuredMonitorTakesOverRunningTimers() throws Exception {
        Recorder recorder = new Recorder();
        String timerName = recorder.startOneShot(300, "context");
        // The timer was started before this call and falls due after it, so delivery on a thread
        // named TestMonitor shows the new monitor took it over.
        new Configure().set("TestMonitor", 5, 10);
        assertEquals(timerName + " context", recorder.next());
        assertEquals("TestMonitor", recorder.thread);
    }

    @Test
    public void oneShotTimersNotifyOnce() throws Exception {
        Recorder recorder = new Recorder();
        long started = System.nanoTime();
        String ms = recorder.startOneShot(200, "ms");
        assertEquals(ms + " ms", recorder.next());
        // 200 ms is 200000000 ns, so this shows the notification did not come early.
        assertTrue(System.nanoTime() - started >= 200000000);
        started = System.nanoTime();
        String ns = recorder.highResolutionStartOneShot(200000000, "ns");
        assertEquals(ns + " ns", recorder.next());
        assertTrue(System.nanoTime() - started >= 200000000);
        // Both one-shots left the table after firing, so nothing more arrives.
        assertNull(recorder.nextWithin(200));
    }

    @Test
    public void recurringTimersNotifyUntilCancelled() throws Exception {
        Recorder recorder = new Recorder();
        String ms = recorder.startRecurring(10, "ms");
        String ns = recorder.highResolutionStartRecurring(10000000, "ns");
        Set<String> twice = new HashSet<>();
        Set<String> seen = new HashSet<>();
        // Name and context make each timer's string unique, so a string seen twice means that
        // timer recurred.
        while (twice.size() < 2) {
            String notification = recorder.next();
            assertNotNull(notification);
            if (!seen.add(notification)) {
                twice.add(notification);
            }
        }
        assertEquals(Set.of(ms + " ms", ns + " ns"), twice);
        recorder.cancel(ms);
        recorder.cancel(ns);
        // The pause lets any delivery that began before cancel finish before the queue is cleared.
        Thread.sleep(100);
        recorder.notified.clear();
        assertNull(recorder.nextWithin(200));
    }

    @Test
    public void resetGivesTheNewIntervalFromNow() throws Exception {
        Recorder recorder = new Recorder();
        String ms = recorder.startOneShot(600000, null);
        // 600000 ms is ten minutes, so a prompt notification shows the 1 ms interval was counted
        // from the reset.
        assertEquals(Result.Ok, recorder.reset(ms, 1));
        assertEquals(ms + " null", recorder.next());
        String ns = recorder.startRecurring(600000, null);
        assertEquals(Result.Ok, recorder.highResolutionReset(ns, 1000000));
        assertEquals(ns + " null", recorder.next());
        recorder.cancel(ns);
    }

    @Test
    public void resetFailsAndCancelIsIgnoredForNamesNotRunning() throws Exception {
        Recorder recorder = new Recorder();
        String fired = recorder.startOneShot(1, null);
        recorder.next();
        String cancelled = recorder.startRecurring(600000, null);
        recorder.cancel(cancelled);
        // Covers the ways a name may not be running: already fired, cancelled, never started, and
        // Const.InvalidTimerId().
        for (String timerName : new String[] {fired, cancelled, "unknown", Const.InvalidTimerId()}) {
            recorder.cancel(timerName);
            assertEquals(Result.Fail, recorder.reset(timerName, 1));
        }
    }

    @Test
    public void fullQueueLosesNoExpiration() throws Exception {
        // A queue of one slot: the first notification blocks the lone event thread on the latch, a
        // second waits in the queue, and three are refused and stay due.
        new Configure().set("SmallQueueMonitor", 1, 2);
        CountDownLatch release = new CountDownLatch(1);
        Recorder recorder = new Recorder() {
            @Override
            public void timerNotify(String timerName, Object context) {
                try {
                    release.await();
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                }
                super.timerNotify(timerName, context);
            }
        };
        Set<String> expected = new HashSet<>();
        for (int i = 0; i < 5; i++) {
            expected.add(recorder.startOneShot(1, null) + " null");
        }
        // About a hundred 1 ms scans meet the full queue before the release.
        Thread.sleep(100);
        release.countDown();
        Set<String> delivered = new HashSet<>();
        for (int i = 0; i < 5; i++) {
            delivered.add(recorder.next());
        }
        // Five polls matching five distinct names show each expiration arrived exactly once.
        assertEquals(expected, delivered);
    }
}
