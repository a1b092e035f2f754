package com.fenvadex.textreader.sm.service;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ServiceInfo;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.speech.tts.TextToSpeech;
import android.speech.tts.UtteranceProgressListener;
import android.widget.TextView;

import androidx.core.app.NotificationCompat;

import com.fenvadex.textreader.sm.R;
import com.fenvadex.textreader.sm.activity.NewFileActivity;
import com.fenvadex.textreader.sm.activity.ReadClipboardActivityCompatibility;
import com.fenvadex.textreader.sm.utils.SharedPreferenceManager;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Reads aloud the floating window's text while that window is shown, else the editor's text, with
 * the language, rate and pitch saved on the settings screen. It stops itself when the reading ends;
 * stopping it stops the reading.
 */
public class MyService extends Service implements TextToSpeech.OnInitListener {
    public static final String CHANNEL_ID = "reading_aloud";
    public static final int NOTIFICATION_ID = 1001;
    private static final String CHUNK_ID = "chunk";

    private TextToSpeech textToSpeech;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    // Read on the engine's thread in the progress listener
    private volatile String lastChunkId;

    @Override
    public void onCreate() {
        super.onCreate();
        // startForegroundService expects startForeground soon, so it comes first
        startForeground();
        textToSpeech = new TextToSpeech(this, this);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        return START_NOT_STICKY;
    }

    private void startForeground() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel channel = new NotificationChannel(CHANNEL_ID, "Reading aloud",
                    NotificationManager.IMPORTANCE_LOW);
            getSystemService(NotificationManager.class).createNotificationChannel(channel);
        }
        Notification notification = new NotificationCompat.Builder(this, CHANNEL_ID)
                .setSmallIcon(R.drawable.ic_launcher_foreground)
                .setContentTitle("Reading aloud")
                .setOngoing(true)
                .build();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            startForeground(NOTIFICATION_ID, notification, ServiceInfo.FOREGROUND_SERVICE_TYPE_MEDIA_PLAYBACK);
        } else {
            startForeground(NOTIFICATION_ID, notification);
        }
    }

    @Override
    public void onInit(int status) {
        if (status != TextToSpeech.SUCCESS) {
            finishReading();
            return;
        }
        SharedPreferences prefs = getSharedPreferences("mypref", MODE_PRIVATE);
        String language = prefs.getString("Saved Locale", "");
        if (!language.isEmpty()) {
            textToSpeech.setLanguage(Locale.forLanguageTag(language));
        }
        String rate = prefs.getString("speechRate", "");
        if (!rate.isEmpty()) {
            textToSpeech.setSpeechRate(Float.parseFloat(rate));
        }
        String pitch = prefs.getString("speechPitch", "");
        if (!pitch.isEmpty()) {
            textToSpeech.setPitch(Float.parseFloat(pitch));
        }

        String text = getTextToRead();
        if (text.trim().isEmpty()) {
            finishReading();
            return;
        }
        textToSpeech.setOnUtteranceProgressListener(new UtteranceProgressListener() {
            @Override
            public void onStart(String utteranceId) {
            }

            @Override
            public void onDone(String utteranceId) {
                if (utteranceId.equals(lastChunkId)) finishReading();
            }

            @Override
            public void onError(String utteranceId) {
                if (utteranceId.equals(lastChunkId)) finishReading();
            }
        });
        speakInChunks(text);
    }

    private String getTextToRead() {
        TextView floatingText = ReadClipboardActivityCompatibility.textView;
        if (floatingText != null && floatingText.isAttachedToWindow()) {
            return floatingText.getText().toString();
        }
        if (NewFileActivity.mText != null) {
            return NewFileActivity.mText.getText().toString();
        }
        return "";
    }

    // The engine takes at most getMaxSpeechInputLength() characters at a time; a piece ends at the
    // last space inside that limit when there is one, so words are not cut
    private void speakInChunks(String text) {
        int max = TextToSpeech.getMaxSpeechInputLength();
        List<String> chunks = new ArrayList<>();
        int start = 0;
        while (start < text.length()) {
            int end = Math.min(text.length(), start + max);
            if (end < text.length()) {
                int space = text.lastIndexOf(' ', end - 1);
                if (space > start) end = space + 1;
            }
            chunks.add(text.substring(start, end));
            start = end;
        }
        // Known before the first piece is queued, so the listener cannot see an earlier one as last
        lastChunkId = CHUNK_ID + (chunks.size() - 1);
        for (int i = 0; i < chunks.size(); i++) {
            textToSpeech.speak(chunks.get(i), TextToSpeech.QUEUE_ADD, null, CHUNK_ID + i);
        }
    }

    // Shows play again on the editor, clears the saved playing state and ends the service
    private void finishReading() {
        mainHandler.post(() -> {
            NewFileActivity.isPlaying = false;
            if (NewFileActivity.btnPlayPause != null) {
                NewFileActivity.btnPlayPause.setImageResource(R.drawable.play);
            }
            SharedPreferenceManager.getInstance(this).saveString("SavedClick", "false");
            stopSelf();
        });
    }

    @Override
    public void onDestroy() {
        mainHandler.removeCallbacksAndMessages(null);
        textToSpeech.stop();
        textToSpeech.shutdown();
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
