/*
 * Runs the app by hand under Robolectric against the server named by the urls property, then
 * replays the file named by the page property, one command per line, and prints what changed after
 * each command. Blank lines and lines starting with # are skipped. A line starting with { goes to
 * the page's superapi interface as a call, GET URL asks the WebViewClient for that URL, back
 * presses back, and click LABEL presses a dialog button. After each command two seconds of looper
 * and real time pass, so answers from other threads arrive before report prints.
 */
package com.obravex.drongo;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.webkit.WebResourceResponse;
import android.widget.Button;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowWebView;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.List;

/**
 * The app's start here, with Robolectric as its host: launches MainActivity and plays the page's
 * part from a file of lines. Not part of the test run:
 * mvn -q test -Dtest=Launch -Durls=URL [-Dpage=FILE]
 */
@RunWith(RobolectricTestRunner.class)
public class Launch {
    private MainActivity activity;
    /**
     * The last script seen. It is compared by reference, so each new evaluation prints once even
     * when its text repeats.
     */
    private String script;
    /**
     * The reload count already printed.
     */
    private int reloads;

    @Test
    public void run() throws Exception {
        // Sends the app's log output to standard output.
        ShadowLog.stream = System.out;
        activity = Robolectric.buildActivity(MainActivity.class,
                new Intent().putExtra("urls", System.getProperty("urls"))).setup().get();
        ShadowWebView web = shadowOf(activity.webView);
        // Stops waiting at the first page load or the first dialog, or after about 15 s.
        AppTestCase.waitFor(() -> web.getLastLoadedUrl() != null || AppTestCase.showingDialog() != null);
        report();
        String page = System.getProperty("page");
        // Without a page file, only the start is reported.
        for (String line : page == null ? List.<String>of() : Files.readAllLines(Paths.get(page))) {
            line = line.trim();
            if (line.isEmpty() || line.startsWith("#")) {
                continue;
            }
            System.out.println("> " + line);
            // A line that matches no command is echoed and waited on but does nothing else.
            if (line.startsWith("{")) {
                ((GameApi) web.getJavascriptInterface("superapi")).callAndroidFunction(line);
            } else if (line.startsWith("GET ")) {
                WebResourceResponse response = AppTestCase.request(activity, "GET", line.substring(4).trim());
                System.out.println(response == null ? "served: none, the WebView loads it itself"
                        : "served (" + response.getMimeType() + "): " + AppTestCase.body(response));
            } else if (line.equals("back")) {
                activity.onBackPressed();
            } else if (line.startsWith("click ")) {
                AppTestCase.click(line.substring(6).trim());
            }
            AppTestCase.idle(2000);
            report();
        }
    }

    private void report() throws Exception {
        ShadowWebView web = shadowOf(activity.webView);
        if (web.getLastEvaluatedJavascript() != script) {
            script = web.getLastEvaluatedJavascript();
            System.out.println("page received: " + AppTestCase.pageReceived(activity));
        }
        // takeLoadedUrl clears the URL, so a later load of the same address prints again.
        String url = AppTestCase.takeLoadedUrl(activity);
        if (url != null) {
            System.out.println("loaded: " + url);
        }
        if (web.getReloadInvocations() != reloads) {
            reloads = web.getReloadInvocations();
            System.out.println("reloaded");
        }
        AlertDialog dialog = AppTestCase.showingDialog();
        if (dialog != null) {
            ShadowAlertDialog shadow = shadowOf(dialog);
            // The title and the message print only when set; the visible buttons follow in BUTTONS
            // order.
            StringBuilder text = new StringBuilder("dialog: " + (shadow.getTitle() == null ? "" : shadow.getTitle() + " ")
                    + (shadow.getMessage() == null ? "" : shadow.getMessage()) + " buttons:");
            for (int which : AppTestCase.BUTTONS) {
                Button button = dialog.getButton(which);
                if (button != null && button.getVisibility() == Button.VISIBLE) {
                    text.append(" [").append(button.getText()).append("]");
                }
            }
            System.out.println(text);
        }
    }
}
