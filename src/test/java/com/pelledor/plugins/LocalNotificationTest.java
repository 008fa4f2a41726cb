/*
 * Checks the plug-in against Robolectric's shadow alarm and notification managers. Each test
 * starts a fresh game activity on UnityPlayer, calls SendNotification or RemoveNotification, then
 * inspects the scheduled alarms or fires them to inspect what is posted. Notifications appear only
 * after fireAll, because sending schedules an alarm whose broadcast posts them.
 */
package com.pelledor.plugins;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.os.Looper;

import com.galdevo.tenjintower.R;
import com.nifty.cloud.mb.ncmbgcmplugin.UnityPlayerNativeActivity;
import com.unity3d.player.UnityPlayer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowNotificationManager;

@RunWith(RobolectricTestRunner.class)
public class LocalNotificationTest
{
    /**
     * JUnit builds a new instance for each test, so every test gets its own plug-in.
     */
    private final LocalNotification plugin = new LocalNotification();
    private Application app;
    private ShadowAlarmManager alarms;
    private ShadowNotificationManager notifications;

    /**
     * Runs before every test, since the plug-in reaches Android through
     * UnityPlayer.currentActivity.
     */
    @Before
    public void startGame() {
        UnityPlayer.currentActivity = Robolectric.setupActivity(UnityPlayerNativeActivity.class);
        app = UnityPlayer.currentActivity.getApplication();
        alarms = shadowOf(app.getSystemService(AlarmManager.class));
        notifications = shadowOf(app.getSystemService(NotificationManager.class));
    }

    // Fires every standing alarm, as Android does once its time has come.
    private void fireAll() {
        // Alarms fire regardless of their trigger time, so a 60 s and a 120 s alarm both fire.
        for (ShadowAlarmManager.ScheduledAlarm alarm : alarms.getScheduledAlarms()) {
            alarms.fireAlarm(alarm);
        }
        // Fired alarms only queue their broadcasts; idling the main looper runs the receivers that
        // post the notifications.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void sendSchedulesAnAlarmWhoseBroadcastPostsTheNotification() {
        // Taken before the call, so the 1000 ms tolerance below covers the time the call itself
        // takes.
        long before = System.currentTimeMillis();
        plugin.SendNotification("Tower", "Stamina is full", "Tick", 3600, 7);

        ShadowAlarmManager.ScheduledAlarm alarm = alarms.peekNextScheduledAlarm();
        assertEquals(AlarmManager.RTC_WAKEUP, alarm.type);
        // A delay of 3600 seconds means a trigger 3,600,000 ms after the call.
        assertEquals(before + 3600_000, alarm.triggerAtTime, 1000);

        fireAll();
        // The notification id equals the index passed as the last argument.
        Notification shown = notifications.getNotification(7);
        assertEquals("Tower", shown.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Stamina is full", shown.extras.getString(Notification.EXTRA_TEXT));
        assertEquals("Tick", shown.tickerText);
        assertEquals(R.drawable.app_icon, shown.getSmallIcon().getResId());
        assertNotNull(shown.getLargeIcon());
    }

    @Test
    public void removeCancelsOnlyThatIndex() {
        plugin.SendNotification("A", "a", "a", 60, 1);
        plugin.SendNotification("B", "b", "b", 60, 2);
        plugin.RemoveNotification(1);

        assertEquals(1, alarms.getScheduledAlarms().size());
        // The remaining alarm carries request code 2, showing that the index becomes the request
        // code.
        assertEquals(2, shadowOf(alarms.peekNextScheduledAlarm().operation).getRequestCode());
    }

    @Test
    public void twoIndexesShowTwoNotifications() {
        plugin.SendNotification("A", "a", "a", 60, 1);
        plugin.SendNotification("B", "b", "b", 120, 2);

        fireAll();
        // Distinct indexes give distinct ids, so the second notification does not replace the
        // first.
        assertEquals(2, notifications.size());
    }

    @Test
    public void tapStartsTheGameActivity() throws Exception {
        plugin.SendNotification("A", "a", "a", 60, 1);
        fireAll();

        notifications.getNotification(1).contentIntent.send();
        assertEquals(UnityPlayerNativeActivity.class.getName(),
                shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    }
}
