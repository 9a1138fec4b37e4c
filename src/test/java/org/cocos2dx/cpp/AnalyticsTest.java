/*
 * Tests the country gate and the deltaDNA and AppsFlyer calls on Bridge end to end. Each test
 * starts a JDK HttpServer on a free loopback port, points ddna_start's collect and engage URLs at
 * it, and reads every request from the received queue. Enabling means reporting a country through
 * native_got_country_by_ip and then starting deltaDNA. Answers Java sends to native code are read
 * from ShadowBridge.calls after idling the main looper. AppsFlyer is checked through the
 * preferences and request cache files its SDK writes.
 */
package org.cocos2dx.cpp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.appsflyer.AppsFlyerProperties;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

/**
 * Country gating and deltaDNA through Bridge, against a loopback server standing for deltaDNA's
 * collect and engage service.
 */
@RunWith(RobolectricTestRunner.class)
public class AnalyticsTest {

    /**
     * Each request arrives as "path body". The server thread adds entries and the test thread
     * polls them with timeouts, so the queue must be blocking and thread-safe.
     */
    private final BlockingQueue<String> received = new LinkedBlockingQueue<>();
    /**
     * Body returned for engage requests. It is volatile because a test writes it while the server
     * thread reads it. Empty means an answer with no body.
     */
    private volatile String engageAnswer = "";
    private HttpServer server;
    private String url;

    @Before
    public void start() throws Exception {

        // Port 0 lets the system pick a free port, which is read back into url once the server has
        // started.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            received.add(exchange.getRequestURI().getPath() + " " + new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
            byte[] answer = exchange.getRequestURI().getPath().startsWith("/engage") ? engageAnswer.getBytes(StandardCharsets.UTF_8) : new byte[0];
            // For HttpServer, -1 declares no response body, while a positive length sends exactly
            // that many bytes. An empty engage answer and every collect answer therefore go out
            // bodiless.
            exchange.sendResponseHeaders(200, answer.length == 0 ? -1 : answer.length);
            exchange.getResponseBody().write(answer);
            exchange.close();
        });
        server.start();
        url = "http://127.0.0.1:" + server.getAddress().getPort();

        // The launch records javaDidRequestCountryByIP. Clearing keeps it out of the native-answer
        // assertions.
        Robolectric.setupActivity(AppActivity.class);
        ShadowBridge.calls.clear();
    }

    @After
    public void stop() {

        // A delay of 0 frees the port at once, so the next test's server does not wait on this
        // one.
        server.stop(0);
    }

    private void enable(String country) {

        Bridge.native_got_country_by_ip(country);
        Bridge.ddna_start("KEY", url + "/collect", url + "/engage");
    }

    private void recordEventAndUpload() {

        Bridge.ddna_create_event("gameStarted");
        Bridge.ddna_record_event();
        Bridge.ddna_upload();
    }

    /**
     * The engage answer is produced on the network thread and posted to the main looper. This loop
     * therefore idles the looper every 10 ms for up to 5 s. It returns as soon as any call is
     * recorded, or whatever is there when time runs out.
     */
    private String nativeAnswer() throws InterruptedException {

        for (long end = System.currentTimeMillis() + 5000; ShadowBridge.calls.isEmpty() && System.currentTimeMillis() < end; ) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        return ShadowBridge.calls.toString();
    }

    @Test
    public void listedCountryEnablesAnalyticsAndInitialisesBothSdks() throws Exception {

        enable("US");
        assertTrue(AnalyticsAndroid.getInstance().isEnabledByCountry());
        // Enabling also initialises AppsFlyer, whose stored key must equal the app's dev key.
        assertEquals(NinjaDashApplication.AF_DEV_KEY, AppsFlyerProperties.getInstance().getString(AppsFlyerProperties.AF_KEY));

        String userId = Bridge.ddna_get_user_id();
        assertFalse(userId.isEmpty());
        assertEquals(userId, Bridge.ddna_get_user_id());

        recordEventAndUpload();
        // KEY is the environment key given in enable, so the bulk upload path is
        // /collect/KEY/bulk.
        assertTrue(received.poll(5, TimeUnit.SECONDS).startsWith("/collect/KEY/bulk"));
    }

    @Test
    public void unlistedOrLowerCaseCountryLeavesAnalyticsOff() throws Exception {

        // A lowercase "us" is refused like the unlisted "BR", so the gate matches country codes
        // case by case. While off, the user id is empty and no call reaches the server or native
        // code.
        for (String country : new String[] {"us", "BR"}) {
            enable(country);
            assertFalse(AnalyticsAndroid.getInstance().isEnabledByCountry());
            assertEquals("", Bridge.ddna_get_user_id());
            recordEventAndUpload();
            Bridge.ddna_request_test_ab_user();
        }
        assertNull(received.poll(500, TimeUnit.MILLISECONDS));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("[]", ShadowBridge.calls.toString());
    }

    @Test
    public void recordedEventReachesTheCollectUrlWithItsNesting() throws Exception {

        enable("GB");
        Bridge.ddna_create_event("purchase");
        Bridge.ddna_add_int_param("level", 3);
        Bridge.ddna_add_float_param("speed", 1.5f);
        Bridge.ddna_add_boolean_param("boosted", true);
        Bridge.ddna_add_string_param("hero", "ninja");
        // Complex objects behave as a stack. Two are opened, "name" goes into the newer one,
        // add_complex_object("inner") nests it into the older one, and add_complex_object("outer")
        // puts that into the event. The result reads outer.inner.name = sword.
        Bridge.ddna_create_complex_object();
        Bridge.ddna_create_complex_object();
        Bridge.ddna_add_string_param("name", "sword");
        Bridge.ddna_add_complex_object("inner");
        Bridge.ddna_add_complex_object("outer");
        Bridge.ddna_create_product();
        Bridge.ddna_add_item("sword", "weapon", 1);
        Bridge.ddna_add_virtual_currency("coins", "PREMIUM", 100);
        Bridge.ddna_set_real_currency("USD", 4.99f);
        Bridge.ddna_add_product("productReceived");
        Bridge.ddna_record_event();
        Bridge.ddna_upload();

        // The body follows the first space of the "path body" entry. The limit of 2 keeps any
        // spaces inside the JSON intact.
        JSONObject event = new JSONObject(received.poll(5, TimeUnit.SECONDS).split(" ", 2)[1]).getJSONArray("eventList").getJSONObject(0);
        assertEquals("purchase", event.getString("eventName"));
        assertEquals(Bridge.ddna_get_user_id(), event.getString("userID"));
        JSONObject params = event.getJSONObject("eventParams");
        assertEquals(3, params.getInt("level"));
        assertEquals(1.5, params.getDouble("speed"), 0);
        assertTrue(params.getBoolean("boosted"));
        assertEquals("ninja", params.getString("hero"));
        assertEquals("sword", params.getJSONObject("outer").getJSONObject("inner").getString("name"));
        JSONObject product = params.getJSONObject("productReceived");
        assertEquals("sword", product.getJSONArray("items").getJSONObject(0).getJSONObject("item").getString("itemName"));
        assertEquals(100, product.getJSONArray("virtualCurrencies").getJSONObject(0).getJSONObject("virtualCurrency").getInt("virtualCurrencyAmount"));
        // The real currency amount 4.99 arrives as the integer 499, in hundredths of the currency.
        assertEquals(499, product.getJSONObject("realCurrency").getInt("realCurrencyAmount"));
        assertEquals("USD", product.getJSONObject("realCurrency").getString("realCurrencyType"));
    }

    @Test
    public void backgroundUploadReadsBackAndIsHonoured() throws Exception {

        enable("DE");
        Bridge.ddna_set_background_event_upload(false);
        assertFalse(Bridge.ddna_is_background_event_upload());
        Bridge.ddna_create_event("gameStarted");
        Bridge.ddna_record_event();
        // Two minutes of looper time with background upload off send nothing. After switching it
        // on, the same wait uploads the event still queued from before.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(2));
        assertNull(received.poll(500, TimeUnit.MILLISECONDS));

        Bridge.ddna_set_background_event_upload(true);
        assertTrue(Bridge.ddna_is_background_event_upload());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(2));
        assertTrue(received.poll(5, TimeUnit.SECONDS).contains("gameStarted"));
    }

    @Test
    public void abTestUserAnswerReachesTheNativeSide() throws Exception {

        enable("JP");
        engageAnswer = "{\"parameters\":{\"group\":\"B\"}}";
        Bridge.ddna_request_test_ab_user();
        // The engage body reaches native code unchanged as one string.
        assertEquals("[javaDDNADidRequestUser({\"parameters\":{\"group\":\"B\"}})]", nativeAnswer());
        assertTrue(received.poll().contains("\"decisionPoint\":\"Start_Game\""));

        // Clearing is needed because nativeAnswer returns on the first recorded call.
        ShadowBridge.calls.clear();
        engageAnswer = "";
        Bridge.ddna_request_test_ab_user();
        // An empty engage body reaches native code as an empty string, which ShadowBridge prints
        // as "()".
        assertEquals("[javaDDNADidRequestUser()]", nativeAnswer());
    }

    /**
     * Polls for up to 10 s, idling the looper every 50 ms. Each pass joins AppsFlyer's
     * appsflyer-data preferences with the text of every file in its AFRequestCache folder, and
     * returns that text once it contains the expected string. A missing folder counts as no files.
     * The sleep sits in the loop's update part, so the first check runs at once.
     */
    private String appsFlyerSaw(String expected) throws Exception {

        for (long end = System.currentTimeMillis() + 10_000; System.currentTimeMillis() < end; Thread.sleep(50)) {
            shadowOf(Looper.getMainLooper()).idle();
            String seen = Bridge.activity.getSharedPreferences("appsflyer-data", 0).getAll().toString();
            File[] cached = new File(Bridge.activity.getFilesDir(), "AFRequestCache").listFiles();
            for (File request : cached == null ? new File[0] : cached) seen += new String(Files.readAllBytes(request.toPath()), StandardCharsets.UTF_8);
            if (seen.contains(expected)) return seen;
        }
        throw new AssertionError("AppsFlyer was not handed " + expected);
    }

    @Test
    public void attributionCallsReachTheAppsFlyerSdk() throws Exception {

        enable("US");
        Bridge.af_start();
        Bridge.af_app_become_active();
        // Seeing the androidevent endpoint shows that start and become-active reached the SDK.
        appsFlyerSaw("t.appsflyer.com/api/v4/androidevent");

        Bridge.af_validate_and_track_event("purchase", "{\"orderId\":\"GPA.1\"}", 4.99f, "coins", "T-1", "SIG");
        // The event name "purchase" is handed to AppsFlyer as af_purchase.
        appsFlyerSaw("prev_event_name=af_purchase");

        Bridge.af_create_event("af_level_achieved");
        Bridge.af_add_int_param("af_level", 7);
        Bridge.af_add_float_param("af_revenue", 2.5f);
        Bridge.af_add_boolean_param("af_success", true);
        Bridge.af_add_string_param("af_content", "forest");
        Bridge.af_track_event();
        String seen = appsFlyerSaw("\"eventName\":\"af_level_achieved\"");
        // The event values sit as a JSON string inside stored JSON, so their quotes are escaped.
        // The Java literal "af_level\\\":7" is the text af_level\":7.
        for (String param : new String[] {"af_level\\\":7", "af_revenue\\\":2.5", "af_success\\\":true", "af_content\\\":\\\"forest"}) {
            assertTrue(param, seen.contains(param));
        }
    }
}
