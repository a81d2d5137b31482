/*
 * Runs a small demo: it configures a monitor, starts a one-minute one-shot timer and a 100 ms
 * recurring timer, and shortens the one-shot to 50 ms. It then waits until the recurring timer has
 * notified three times and cancels it.
 */
import com.lanbeto.platform.annotation.Managed;
import com.lanbeto.platform.swtimer.Configure;
import com.lanbeto.platform.swtimer.TimerNotifier;
import java.util.concurrent.CountDownLatch;

/**
 * An application's class derived from TimerNotifier: it prints each
 * notification. Run it after the build with
 * <code>java -cp target/classes example/DerivedTimerNotifier.java</code>
 */
@Managed
public class DerivedTimerNotifier extends TimerNotifier {
    private final CountDownLatch recurringNotifications = new CountDownLatch(3);

    public void timerNotify(String timerName, Object context) {
        System.out.println(timerName + " expired, context: " + context);
        if ("recurring".equals(context)) {
            recurringNotifications.countDown();
        }
    }

    public static void main(String[] args) throws InterruptedException {
        new Configure().set("ExampleMonitor", 10, 10);
        DerivedTimerNotifier notifier = new DerivedTimerNotifier();
        String oneShot = notifier.startOneShot(60000, "one-shot");
        String recurring = notifier.startRecurring(100, "recurring");
        System.out.println("reset " + oneShot + " to 50 ms: " + notifier.reset(oneShot, 50));
        // The Monitor's threads are daemons, so main must block here or the JVM could exit before
        // any notification is printed.
        notifier.recurringNotifications.await();
        notifier.cancel(recurring);
        System.out.println("cancelled " + recurring);
    }
}
