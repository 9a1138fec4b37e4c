/*
 * Keeps one DDNA per process, replaced on each initialise, whose recordEvent turns an Event into a
 * UTC-timestamped JSON record tagged with the persisted user id and the session id from startSdk,
 * then appends it to a list guarded by its own lock. Uploads and engagement requests run one at a
 * time on a single background thread. upload copies the list before posting, so events recorded
 * during a post stay queued. The timer started by startSdk runs on the main looper and reschedules
 * itself whether or not it uploaded.
 */
package com.deltadna.android.sdk;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.deltadna.android.sdk.listeners.EngageListener;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Replacement for deltaDNA's analytics SDK, which no registry serves; own code. Recorded events
 * queue as JSON and upload() posts them in one request to the collect URL; requestEngagement asks
 * the engage URL. Both send off the main thread, to the URLs given to startSdk.
 */
public class DDNA {

    static final long BACKGROUND_UPLOAD_INTERVAL_MILLIS = 60_000;

    private static DDNA instance;

    private final Application application;
    private final Settings settings = new Settings();
    private final List<JSONObject> queue = new ArrayList<>();
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final ExecutorService network = Executors.newSingleThreadExecutor();
    private String environmentKey;
    private String collectUrl;
    private String engageUrl;
    private String sessionId;

    public static class Settings {

        private volatile boolean backgroundEventUpload = true;

        public boolean backgroundEventUpload() {

            return backgroundEventUpload;
        }

        public void setBackgroundEventUpload(boolean enabled) {

            backgroundEventUpload = enabled;
        }
    }

    private DDNA(Application application) {

        this.application = application;
    }

    public static synchronized DDNA initialise(Application application) {

        instance = new DDNA(application);
        return instance;
    }

    public static synchronized DDNA instance() {

        if (instance == null) throw new IllegalStateException("DDNA.initialise has not been called");
        return instance;
    }

    /**
     * Starts a session; while background upload is on, the queue is also uploaded every
     * BACKGROUND_UPLOAD_INTERVAL_MILLIS.
     */
    public void startSdk(String environmentKey, String collectUrl, String engageUrl) {

        this.environmentKey = environmentKey;
        this.collectUrl = collectUrl;
        this.engageUrl = engageUrl;
        sessionId = UUID.randomUUID().toString();

        handler.postDelayed(new Runnable() {
            public void run() {

                if (settings.backgroundEventUpload()) upload();
                handler.postDelayed(this, BACKGROUND_UPLOAD_INTERVAL_MILLIS);
            }
        }, BACKGROUND_UPLOAD_INTERVAL_MILLIS);
    }

    public Settings getSettings() {

        return settings;
    }

    /**
     * A random id, made once and kept in the app's SharedPreferences.
     */
    public synchronized String getUserId() {

        SharedPreferences preferences = application.getSharedPreferences("deltadna", Context.MODE_PRIVATE);
        String userId = preferences.getString("userID", null);
        if (userId == null) {
            userId = UUID.randomUUID().toString();
            preferences.edit().putString("userID", userId).commit();
        }
        return userId;
    }

    public void recordEvent(Event<?> event) {

        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.US);
        format.setTimeZone(TimeZone.getTimeZone("UTC"));

        JSONObject json = new JSONObject();
        try {
            json.put("eventName", event.name);
            json.put("userID", getUserId());
            json.put("sessionID", sessionId);
            json.put("eventTimestamp", format.format(new Date()));
            json.put("eventParams", event.params.json);
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
        synchronized (queue) {
            queue.add(json);
        }
    }

    /**
     * Posts the queued events to the collect URL and drops them once the server accepts them;
     * otherwise they wait for the next upload.
     */
    public void upload() {

        network.execute(() -> {
            List<JSONObject> events;
            synchronized (queue) {
                events = new ArrayList<>(queue);
            }
            if (events.isEmpty()) return;
            try {
                post(collectUrl + "/" + environmentKey + "/bulk", new JSONObject().put("eventList", new JSONArray(events)));
                synchronized (queue) {
                    queue.removeAll(events);
                }
            } catch (IOException | JSONException e) {
                Log.w("deltaDNA", "Upload failed, events kept", e);
            }
        });
    }

    /**
     * Asks the engage URL for the decision point; the answer's JSON, or null when it holds none,
     * reaches listener.onCompleted on the main thread. A failed request calls onError.
     */
    public void requestEngagement(String decisionPoint, EngageListener<Engagement> listener) {

        network.execute(() -> {
            try {
                String answer = post(engageUrl + "/" + environmentKey, new JSONObject()
                        .put("decisionPoint", decisionPoint).put("userID", getUserId()).put("sessionID", sessionId));
                JSONObject json;
                try {
                    json = new JSONObject(answer);
                } catch (JSONException e) {
                    json = null;
                }
                Engagement engagement = new Engagement(json);
                handler.post(() -> listener.onCompleted(engagement));
            } catch (IOException | JSONException e) {
                handler.post(() -> listener.onError(e));
            }
        });
    }

    private static String post(String url, JSONObject body) throws IOException {

        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        try {
            connection.setRequestMethod("POST");
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/json");
            try (OutputStream out = connection.getOutputStream()) {
                out.write(body.toString().getBytes(StandardCharsets.UTF_8));
            }
            int status = connection.getResponseCode();
            if (status < 200 || status >= 300) throw new IOException("HTTP " + status + " from " + url);

            try (InputStream in = connection.getInputStream()) {
                return new String(in.readAllBytes(), StandardCharsets.UTF_8);
            }
        } finally {
            connection.disconnect();
        }
    }
}
