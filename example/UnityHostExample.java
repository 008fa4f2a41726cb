// The start: does Unity's part for the plug-in under Robolectric, Android's host here, and prints what Android does.

import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.os.Looper;
import android.service.notification.StatusBarNotification;

import com.nifty.cloud.mb.ncmbgcmplugin.UnityPlayerNativeActivity;
import com.pelledor.plugins.LocalNotification;
import com.unity3d.player.UnityPlayer;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowNotificationManager;
import org.robolectric.shadows.ShadowSystem;

/**
 * Runs the plug-in from a script in the "calls" system property under Robolectric and prints what
 * Android does in reply. Each call is separated by semicolons and split on "|" into fields, then
 * echoed and dispatched. "send" schedules a notification and prints how far off its alarm is,
 * "remove" cancels by index and prints the alarms left, and "wait" moves the clock on so due
 * alarms fire and then lists what is shown. "tap" fires a notification's content intent and prints
 * the activity started. The game activity must be set on UnityPlayer before the plug-in is made,
 * and both shadows come from that activity's application.
 */
@RunWith(RobolectricTestRunner.class)
// The plug-in reads the time from Android's clock, as on a phone.
@Config(instrumentedPackages = "com.pelledor.plugins")
public class UnityHostExample
{
    @Test
    public void run() throws Exception {
        // As Unity does: the game's activity runs and is handed to the plug-in.
        UnityPlayer.currentActivity = Robolectric.setupActivity(UnityPlayerNativeActivity.class);
        // The shadows are taken from the same application the plug-in gets through
        // UnityPlayer.currentActivity, so they see its alarms and notifications.
        Application app = UnityPlayer.currentActivity.getApplication();
        ShadowAlarmManager alarms = shadowOf(app.getSystemService(AlarmManager.class));
        ShadowNotificationManager shown = shadowOf(app.getSystemService(NotificationManager.class));
        // Alarms fire as Android's clock passes their time.
        ShadowAlarmManager.setAutoSchedule(true);
        LocalNotification plugin = new LocalNotification();

        // An unset property gives one empty call whose first field is "", which matches no case,
        // so only "> " is printed.
        for (String call : System.getProperty("calls", "").split(";")) {
            // The pipe is escaped because split takes a regular expression; a call with too few
            // fields for its case throws ArrayIndexOutOfBoundsException.
            String[] f = call.trim().split("\\|");
            System.out.println("> " + call.trim());
            switch (f[0]) {
            // Fields are title, text, ticker, delay in seconds and index, as in
            // "send|Tower|Stamina is full|Tick|3600|7".
            case "send":
                int index = Integer.parseInt(f[5]);
                plugin.SendNotification(f[1], f[2], f[3], Integer.parseInt(f[4]), index);
                for (ShadowAlarmManager.ScheduledAlarm alarm : alarms.getScheduledAlarms()) {
                    // The pending intent's request code matches the index, which picks out this
                    // call's alarm among all those standing.
                    if (shadowOf(alarm.operation).getRequestCode() == index) {
                        // The gap is in milliseconds, so a delay of 3600 prints 3600.0 s, less
                        // whatever time passed during the call.
                        System.out.println("alarm " + index + " falls due in "
                                + (alarm.triggerAtTime - ShadowSystem.currentTimeMillis()) / 1000.0 + " s");
                    }
                }
                break;
            case "remove":
                plugin.RemoveNotification(Integer.parseInt(f[1]));
                System.out.println(alarms.getScheduledAlarms().size() + " alarm(s) stand");
                break;
            case "wait":
                // Moving the main looper's clock on fires, through auto-scheduling, every alarm
                // whose time passes and runs the broadcasts they send.
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(Long.parseLong(f[1])));
                // Every notification still shown is listed, including ones printed by earlier
                // waits.
                for (StatusBarNotification n : shown.getActiveNotifications()) {
                    Notification note = n.getNotification();
                    System.out.println("notification " + n.getId() + ": " + note.extras.getString(Notification.EXTRA_TITLE)
                            + " / " + note.extras.getString(Notification.EXTRA_TEXT) + " / " + note.tickerText
                            + " / icon " + app.getResources().getResourceEntryName(note.getSmallIcon().getResId()));
                }
                break;
            case "tap":
                // The argument is a notification id, which is the index given to send.
                shown.getNotification(Integer.parseInt(f[1])).contentIntent.send();
                System.out.println("started " + shadowOf(app).getNextStartedActivity().getComponent().getClassName());
                break;
            }
        }
    }
}
