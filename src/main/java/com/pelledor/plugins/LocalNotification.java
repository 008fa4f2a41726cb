/*
 * Schedules and cancels a local notification for a Unity app, taking the Context from the Unity
 * player's current activity. SendNotification packs title, message, ticker and index into a
 * broadcast Intent for NotificationReceiver and has AlarmManager deliver it triggerTime seconds
 * from now. RemoveNotification rebuilds a matching PendingIntent with the same index as request
 * code and cancels that alarm.
 */
package com.pelledor.plugins;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.unity3d.player.UnityPlayer;

import java.util.Calendar;

public class LocalNotification
{
	// ローカル通知(予約)を設定
    public void SendNotification(String title, String message, String ticker, int triggerTime, int index){
        Log.i("Unity", "SendNotification");
        Activity activity = UnityPlayer.currentActivity;
        Context context = activity.getApplicationContext();

        // BroadcastReceiverを呼び出すIntent
        Intent intent = new Intent(context, NotificationReceiver.class);
        intent.putExtra("TITLE", title);
        intent.putExtra("MESSAGE", message);
        intent.putExtra("TICKER", ticker);
        intent.putExtra("INDEX", index);


        //clazz確認
        try {
            // If this class is not in the app, only a stack trace is printed and no alarm is set.
            context.getClassLoader().loadClass("com.nifty.cloud.mb.ncmbgcmplugin.UnityPlayerProxyActivity");
        } catch (ClassNotFoundException e1) {
            e1.printStackTrace();
            return;
        }

        // 指定時間に通知する為のAlarmManager設定
        // getTimeInMillis使用時は1970/1/1からのミリ秒で設定することに注意
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(System.currentTimeMillis());
        // triggerTime counts seconds, so 3600 fires one hour after the call.
        calendar.add(Calendar.SECOND, triggerTime);

        // indexをrequestCodeにしてRemoveNotificationで取り消せるようにする
        PendingIntent sender = PendingIntent.getBroadcast(context, index, intent, PendingIntent.FLAG_UPDATE_CURRENT);

        //セット
        AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        // Setting an alarm for a PendingIntent equal to an already scheduled one replaces it, so a
        // second call with the same index reschedules rather than adds, and FLAG_UPDATE_CURRENT
        // swaps in the new extras.
        am.set(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(), sender);
    }

    // 予約済みローカル通知の取り消し
    public void RemoveNotification(int index){
        Log.i("Unity", "RemoveNotification");
        Activity activity = UnityPlayer.currentActivity;
        Context context = activity.getApplicationContext();
        AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);

        Intent intent = new Intent(context, NotificationReceiver.class);
        // Extras play no part in PendingIntent matching, so an Intent naming the same receiver
        // with the same index request code matches the scheduled one.
        PendingIntent sender = PendingIntent.getBroadcast(context, index, intent, 0);
        am.cancel(sender);
    }
}
