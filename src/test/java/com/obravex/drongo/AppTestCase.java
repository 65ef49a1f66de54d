/*
 * Base of the Robolectric tests. Before each test it starts an HTTP server on a free loopback
 * port, which answers from the files map by path and logs every request path. It seeds that map
 * with a URL list, a version of 2, a manifest and one resource. A subclass may change files before
 * start or launch, which build MainActivity with the list's address. It then plays the page's part
 * through helpers that read the shadow WebView, call its WebViewClient and press dialog buttons.
 * The waiting helpers advance the paused main looper and also sleep in real time, because the
 * app's downloads run on other threads and post back.
 */
package com.obravex.drongo;

import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.widget.Button;

import com.sun.net.httpserver.HttpServer;

import org.json.JSONObject;
import org.json.JSONTokener;
import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowWebView;
import org.robolectric.util.ReflectionHelpers;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

/**
 * Runs MainActivity under MyApp against a game server of the test's own on loopback: its URL list
 * at /getUrls.php, its resource folder at /63001.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestCase {
    /**
     * Response bodies by request path. The server thread reads this map on each request, so a test
     * may change it at any time, even between requests of one launch.
     */
    protected final Map<String, String> files = new ConcurrentHashMap<>();
    /**
     * Every request path in arrival order, including paths that got a 404, so tests can count
     * downloads.
     */
    protected final List<String> requested = new CopyOnWriteArrayList<>();
    /**
     * Server address, the loopback host plus the port the system bound.
     */
    protected String base;
    protected ActivityController<MainActivity> controller;
    protected MainActivity activity;
    private HttpServer server;

    @Before
    public void startServer() throws IOException {
        // Port 0 lets the system pick a free port. A backlog of 0 takes the system default.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            requested.add(exchange.getRequestURI().getPath());
            String body = files.get(exchange.getRequestURI().getPath());
            // A missing path gets a 404 with no body. In sendResponseHeaders, -1 means no body and
            // 0 would mean chunked, so an empty but present file is also sent with -1, under a
            // 200.
            byte[] bytes = body == null ? new byte[0] : body.getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(body == null ? 404 : 200, bytes.length == 0 ? -1 : bytes.length);
            exchange.getResponseBody().write(bytes);
            exchange.close();
        });
        server.start();
        base = "http://127.0.0.1:" + server.getAddress().getPort();
        // The list names /63001 as the resource folder and /index.php as the login page. The login
        // page needs no file, because the shadow WebView only records the URL it is asked to load.
        files.put("/getUrls.php", "{\"resource_url\":\"" + base + "/63001\",\"login_url\":\"" + base + "/index.php\"}");
        files.put("/63001/version.txt", "2");
        // After a header line, each manifest row is a key, then a path; the tests take k1 as the
        // key of res/a.json.
        files.put("/63001/manifest.txt", "manifest\nk1 res/a.json\nk2 main.js\n");
        files.put("/63001/res/a.json", "{\"a\":1}");
    }

    @After
    public void stopServer() {
        // stop(0) closes at once, without waiting for open exchanges.
        server.stop(0);
    }

    /** Starts MainActivity as the launcher would, with the URL list's address in "urls". */
    protected MainActivity start() {
        // setup() takes the activity through create, start and resume before it returns.
        controller = Robolectric.buildActivity(MainActivity.class,
                new Intent().putExtra("urls", base + "/getUrls.php")).setup();
        activity = controller.get();
        return activity;
    }

    /** Starts MainActivity and waits until the hot update has loaded the page. */
    protected MainActivity launch() {
        start();
        // waitFor gives up without failing after about 15 s. A launch that never loads leaves the
        // URL null, and the test's asserts catch that.
        waitFor(() -> shadowOf(activity.webView).getLastLoadedUrl() != null);
        return activity;
    }

    /** Runs the main looper for about ms of both clock and real time, for threads posting to it. */
    static void idle(long ms) {
        // Works in 50 ms slices, so work posted from other threads during one sleep runs in the
        // next slice. idle(1000) is 20 slices, any ms from 1 to 50 runs one slice, and 0 runs
        // none.
        for (long t = 0; t < ms; t += 50) {
            shadowOf(getMainLooper()).idleFor(Duration.ofMillis(50));
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
        }
    }

    static void waitFor(BooleanSupplier done) {
        // The condition is checked first, so one that already holds costs no wait. It runs at most
        // 300 rounds of 50 ms, about 15 s, and then returns without failing.
        for (int i = 0; i < 300 && !done.getAsBoolean(); i++) {
            idle(50);
        }
    }

    static AlertDialog showingDialog() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Gives null when the latest dialog is not an AlertDialog or is no longer showing, so a
        // dismissed dialog counts as none.
        return dialog instanceof AlertDialog && dialog.isShowing() ? (AlertDialog) dialog : null;
    }

    /**
     * click and Launch's report both look at the buttons in this order.
     */
    static final int[] BUTTONS = {AlertDialog.BUTTON_POSITIVE, AlertDialog.BUTTON_NEGATIVE, AlertDialog.BUTTON_NEUTRAL};

    /** Presses the button labelled label of the dialog showing. */
    static void click(String label) {
        for (int which : BUTTONS) {
            Button button = showingDialog().getButton(which);
            // contentEquals compares the label with the button's CharSequence text. A hidden
            // button is skipped even when its text matches.
            if (button != null && button.getVisibility() == View.VISIBLE && label.contentEquals(button.getText())) {
                button.performClick();
                // Runs what the click posted to the main looper, such as the dialog's dismissal,
                // before the caller checks anything.
                shadowOf(getMainLooper()).idle();
                return;
            }
        }
        throw new AssertionError("no button " + label);
    }

    /** The URL that the WebView last loaded, or null; cleared, so that the next load shows again. */
    static String takeLoadedUrl(MainActivity activity) {
        ShadowWebView web = shadowOf(activity.webView);
        String url = web.getLastLoadedUrl();
        // Clearing the shadow's lastUrl field makes getLastLoadedUrl report null until the next
        // load, even when that load is the same URL again.
        ReflectionHelpers.setField(web, "lastUrl", null);
        return url;
    }

    /** What the page last received through CallbackFromAndroid, or null. */
    static JSONObject pageReceived(MainActivity activity) throws Exception {
        String script = shadowOf(activity.webView).getLastEvaluatedJavascript();
        if (script == null) {
            return null;
        }
        // The script is taken to be a call with one JSON string literal as its argument. The text
        // between the first '(' and the last ')' is that literal; nextValue unquotes it to a
        // String, and that String is parsed as the object. For f("{\"a\":1}") the literal becomes
        // {"a":1}.
        String quoted = script.substring(script.indexOf('(') + 1, script.lastIndexOf(')'));
        return new JSONObject((String) new JSONTokener(quoted).nextValue());
    }

    /** The page's request of url, as the WebView hands it to its WebViewClient. */
    static WebResourceResponse request(MainActivity activity, String method, String url) {
        // Only the URL and the method vary. The request is never for the main frame, never a
        // redirect and never from a gesture, and it carries no headers.
        WebResourceRequest request = new WebResourceRequest() {
            public Uri getUrl() {
                return Uri.parse(url);
            }

            public boolean isForMainFrame() {
                return false;
            }

            public boolean isRedirect() {
                return false;
            }

            public boolean hasGesture() {
                return false;
            }

            public String getMethod() {
                return method;
            }

            public Map<String, String> getRequestHeaders() {
                return Collections.emptyMap();
            }
        };
        // Calls the same client method that the WebView would, so a null result means the WebView
        // fetches the URL itself.
        return shadowOf(activity.webView).getWebViewClient().shouldInterceptRequest(activity.webView, request);
    }

    static String body(WebResourceResponse response) throws IOException {
        InputStream in = response.getData();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // Reads the stream to its end and decodes it as UTF-8, whatever charset the response
        // names.
        in.transferTo(out);
        return out.toString(StandardCharsets.UTF_8);
    }
}
