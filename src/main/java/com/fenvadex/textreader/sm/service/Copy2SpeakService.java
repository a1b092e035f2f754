/*
 * Foreground service that listens for clipboard changes. Each time the new clip's first item
 * carries text, it opens ReadClipboardActivityCompatibility in a new task. onCreate first posts
 * the foreground notification, then registers a primary-clip listener that stays registered until
 * onDestroy removes it. The notification offers three activity launches. Tapping it opens the
 * clipboard reader with title "compMode", the Dismiss action opens Demo with title "dismiss", and
 * the other action opens MainActivity. Work happens only when a clip-change event arrives, not on
 * a timer.
 */
package com.fenvadex.textreader.sm.service;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.IBinder;
import android.util.Log;

import androidx.core.app.NotificationCompat;

import com.fenvadex.textreader.sm.R;
import com.fenvadex.textreader.sm.activity.Demo;
import com.fenvadex.textreader.sm.activity.MainActivity;
import com.fenvadex.textreader.sm.activity.ReadClipboardActivityCompatibility;

import java.util.concurrent.ThreadLocalRandom;

public class Copy2SpeakService extends Service {

    private ClipboardManager.OnPrimaryClipChangedListener clipListener;
    private ClipboardManager clipboardManager;
    Notification notification;
    /**
     * createNotification also calls startForeground, so the service is in the foreground before
     * the clipboard listener is registered.
     */
    @Override
    public void onCreate() {
        createNotification();
        Log.d("Copy2SpeakService", "Service created");
        // Start monitoring clipboard when the service is created
        startClipboardMonitoring();

    }
    private void startClipboardMonitoring() {
        Log.e("checkFunc:", "First Enter");
        clipboardManager = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
        // The clip is read again on each change event rather than cached; a null clip returns
        // early without launching anything.
        clipListener = () -> {
            // Handle clipboard changes here
            ClipData clipData = clipboardManager.getPrimaryClip();
            if (clipData == null) {
                return;
            }
            ClipData.Item item = clipData.getItemAt(0);
            CharSequence copiedText = item.getText();
            Log.d("ClipboardMonitor", "Copied text: " + copiedText);

            // The copied text is not put into the Intent; non-null text only decides whether the
            // screen is launched.
            if (copiedText != null) {
                // Open the clipboard reader screen
                Intent newIntent = new Intent(this, ReadClipboardActivityCompatibility.class);
                // FLAG_ACTIVITY_NEW_TASK is required when starting an activity from a Service
                // context, which has no task of its own.
                newIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(newIntent);
            }
        };
        clipboardManager.addPrimaryClipChangedListener(clipListener);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Remove the clipboard listener when the service is destroyed
        if (clipboardManager != null && clipListener != null) {
            clipboardManager.removePrimaryClipChangedListener(clipListener);
        }
    }

    /**
     * Bind requests throw, so this service can only be started, not bound.
     */
    @Override
    public IBinder onBind(Intent intent) {
        // This service is not meant to be bound to.
        throw new UnsupportedOperationException("Not yet implemented");
    }

    /**
     * Builds the notification for channel "default", creates that channel on Android 8 and later,
     * then promotes the service to the foreground with it.
     */
    public void createNotification() {

        NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);

        NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(this, "default");

        int pendingIntentFlags;
        // FLAG_IMMUTABLE exists from API 23, and Android 12 requires a mutability flag, so it is
        // added wherever it is available. FLAG_UPDATE_CURRENT refreshes the extras of an existing
        // matching PendingIntent.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            pendingIntentFlags = PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT;
        } else {
            pendingIntentFlags = PendingIntent.FLAG_UPDATE_CURRENT;
        }

        // All three PendingIntents use request code 1 but target different activity classes, so
        // they stay separate; FLAG_UPDATE_CURRENT only updates the extras of the one that matches.
        PendingIntent showPendingIntent = PendingIntent.getActivity(this, 1, new Intent(this, MainActivity.class), pendingIntentFlags);

        Intent readIntent = new Intent(this, ReadClipboardActivityCompatibility.class);
        readIntent.putExtra("title", "compMode");
        PendingIntent readPendingIntent = PendingIntent.getActivity(this, 1, readIntent, pendingIntentFlags);

        Intent dismissIntent = new Intent(this, Demo.class);
        dismissIntent.putExtra("title", "dismiss");
        PendingIntent dismissPendingIntent = PendingIntent.getActivity(this, 1, dismissIntent, pendingIntentFlags);

        // A tap on the body runs readPendingIntent, and the two actions run the Demo and
        // MainActivity intents. The expanded text comes from the string resource R.string.text.
        notification = notificationBuilder.setContentTitle("Copy2Speak Service Running...")
                .setStyle(new NotificationCompat.BigTextStyle()
                        .bigText(getString(R.string.text)))
                .setSmallIcon(R.drawable.ic_launcher_foreground)
                .setContentIntent(readPendingIntent)
                .addAction(android.R.drawable.ic_delete, "Dismiss", dismissPendingIntent)
                .addAction(android.R.drawable.ic_menu_send, "Show floating button", showPendingIntent)
                .setAutoCancel(true)
                .setWhen(System.currentTimeMillis())
                .build();

        // The channel is created after build() but before startForeground. The notification only
        // refers to the id "default", so it posts under this channel once the channel exists.
        // Sound and vibration are turned off on the channel.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel notificationChannel = new NotificationChannel("default", "Copy2Speak Service Running...",
                    NotificationManager.IMPORTANCE_DEFAULT);

            notificationChannel.setSound(null, null);
            notificationChannel.enableLights(false);
            notificationChannel.setLightColor(Color.BLUE);
            notificationChannel.enableVibration(false);
            notificationManager.createNotificationChannel(notificationChannel);
        }

        // The notification id is a random value from 1 to 999, since nextInt excludes its upper
        // bound. Each onCreate picks a new id, and 0 is excluded because startForeground rejects
        // it.
        startForeground(ThreadLocalRandom.current().nextInt(1, 1000), notification);
    }
}
