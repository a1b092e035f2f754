/*
 * Foreground service that polls the clipboard once a second on a Handler created in onCreate,
 * which runs on the main thread. Whenever the first item of the primary clip has text, it logs
 * that text and shows it in a toast. The same Runnable reschedules itself after each check, so the
 * loop runs from onCreate until onDestroy removes its pending callbacks. A low-importance
 * notification keeps the service in the foreground, and onBind returning null means clients cannot
 * bind to it.
 */
package com.fenvadex.textreader.sm.service;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Intent;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.util.Log;
import android.widget.Toast;

import com.fenvadex.textreader.sm.R;

public class ClipboardMonitorService extends Service {

    private ClipboardManager clipboardManager;
    private Handler handler;
    private Runnable clipboardChecker;

    @Override
    public void onCreate() {
        super.onCreate();
        clipboardManager = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
        handler = new Handler();

        // Start a periodic task to check for clipboard changes
        clipboardChecker = new Runnable() {
            @Override
            public void run() {
                checkClipboardContent();
                // Because it posts itself again, the check repeats every 1000 ms; the toast
                // appears every second while the clipboard holds text, not only when the text
                // changes.
                handler.postDelayed(this, 1000); // Check every second
            }
        };
        handler.post(clipboardChecker);

        // Create the notification; from Android 8 it needs a channel
        Notification.Builder builder;
        // The channel id "clipboard" must match the id given to the builder; re-creating an
        // existing channel does not make a duplicate.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            getSystemService(NotificationManager.class).createNotificationChannel(
                    new NotificationChannel("clipboard", "Clipboard Monitoring", NotificationManager.IMPORTANCE_LOW));
            builder = new Notification.Builder(this, "clipboard");
        } else {
            builder = new Notification.Builder(this);
        }
        Notification notification = builder
                .setContentTitle("Clipboard Monitoring")
                .setContentText("The clipboard content is being monitored.")
                .setSmallIcon(R.drawable.ic_launcher_foreground)
                .build();

        // Start the service in the foreground
        startForeground(5, notification);

    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    private void checkClipboardContent() {
        // getItemAt(0) is reached only when a primary clip exists; getText returns null for items
        // without text, such as a bare URI, and those are skipped.
        if (clipboardManager.hasPrimaryClip()) {
            ClipData clipData = clipboardManager.getPrimaryClip();
            ClipData.Item item = clipData.getItemAt(0);
            CharSequence clipboardText = item.getText();

            if (clipboardText != null) {
                Log.e("getCopieddata:", clipboardText + "");
                Toast.makeText(this, "Clipboard content: " + clipboardText, Toast.LENGTH_SHORT).show();
            }
        }
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        // Stop the clipboard checker when the service is destroyed
        handler.removeCallbacks(clipboardChecker);
    }
}
