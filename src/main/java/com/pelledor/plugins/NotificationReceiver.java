/*
 * Handles the alarm broadcast set up by LocalNotification and posts a notification built from its
 * TITLE, MESSAGE, TICKER and INDEX extras. Tapping the notification opens an activity class looked
 * up by name, and the app's manifest icon serves as both small and large icon. INDEX is both the
 * notification id and the request code of the tap PendingIntent, so a later notification with the
 * same index replaces the one shown. If the activity class or the package info cannot be found, it
 * prints a stack trace and posts nothing.
 */
package com.pelledor.plugins;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

public class NotificationReceiver extends BroadcastReceiver
{

    @Override
    public void onReceive(Context context, Intent intent)
    {
        Log.i("Unity", "onReceive First");
        String title = intent.getStringExtra("TITLE");
        String message = intent.getStringExtra("MESSAGE");
        String ticker = intent.getStringExtra("TICKER");
        // A broadcast without INDEX falls back to id 0.
        int index = intent.getIntExtra("INDEX", 0);

        // clazz が存在するか確認
        Class<?> clazz;
        try {
            clazz = context.getClassLoader().loadClass("com.nifty.cloud.mb.ncmbgcmplugin.UnityPlayerNativeActivity");
        } catch (ClassNotFoundException e1) {
            e1.printStackTrace();
            return;
        }

        Log.i("Unity", "onReceive Second");

        Intent notificationIntent = new Intent(context, clazz);
        // NEW_TASK is needed because the activity is started from a receiver Context rather than
        // from an activity.
        notificationIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                | Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);
        // Using index as request code keeps the tap intents for different indices as separate
        // PendingIntents.
        PendingIntent contentIntent = PendingIntent.getActivity(context, index, notificationIntent, 0);
        ApplicationInfo applicationInfo;

        PackageManager packageMg = context.getPackageManager();
        try {
            applicationInfo = packageMg.getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            return;
        }

        // This is the icon from the application entry of the manifest.
        int iconId = applicationInfo.icon;
        Bitmap iconBitmap = BitmapFactory.decodeResource(context.getResources(), iconId);

        Log.i("Unity", "onReceive Third");
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context);
        // 各種情報の設定
        builder.setContentIntent(contentIntent);
        builder.setTicker(ticker);
        builder.setSmallIcon(iconId);
        builder.setContentTitle(title);
        builder.setContentText(message);
        builder.setLargeIcon(iconBitmap);
        builder.setWhen(System.currentTimeMillis());
        // DEFAULT_ALL turns on the default sound, vibration and lights.
        builder.setDefaults(Notification.DEFAULT_ALL);
        // Tapping the notification also removes it.
        builder.setAutoCancel(true);

        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

        // Notificationの発行
        Notification notification = builder.build();
        // Posting with an id that is already shown replaces that notification.
        notificationManager.notify(index, notification);
    }
}
