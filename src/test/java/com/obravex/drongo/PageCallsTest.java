/*
 * Tests the calls between the page and the app. Before each test the app is launched, its login
 * URL is dropped and the superapi interface is taken. Each test sends JSON actions as the page
 * would, then checks what the page gets back through evaluated script, which URL loads, which
 * dialogs show and which role types the SDK was given. The role types are read back from the
 * SuperHelper log tag. The paid flag is set back to false after every test.
 */
package com.obravex.drongo;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.JsPromptResult;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.widget.EditText;

import com.supersdk.presenter.SuperHelper;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.List;

public class PageCallsTest extends AppTestCase {
    /**
     * String.format fills in role_level; the rest of the role is fixed.
     */
    private static final String ROLE = "{\"action\":\"uploadGameRoleInfo\",\"data\":{\"super_user_id\":\"9\","
            + "\"service_id\":\"1\",\"service_name\":\"S1\",\"role_id\":\"r7\",\"role_name\":\"Ann\",\"role_level\":\"%s\"}}";
    /**
     * The %s adds optional fields at the end of data, such as an empty remark.
     */
    private static final String PAY = "{\"action\":\"pay\",\"data\":{\"good_id\":\"g1\",\"good_name\":\"Gems\","
            + "\"game_order_sn\":\"o-1\",\"super_user_id\":\"9\",\"service_id\":\"1\",\"service_name\":\"S1\","
            + "\"money\":\"6.00\",\"role_id\":\"r7\",\"role_name\":\"Ann\",\"role_level\":\"3\"%s}}";

    private GameApi page;

    @Before
    public void launchApp() {
        launch();
        // Drops the launch's login URL, so each test sees only the loads that it causes.
        takeLoadedUrl(activity);
        page = (GameApi) shadowOf(activity.webView).getJavascriptInterface("superapi");
    }

    @After
    public void unpaid() {
        SuperHelper.geApi().setPaid(false);
    }

    /** The page's call, then the main looper run as the app posts it. */
    private void call(String json) {
        page.callAndroidFunction(json);
        // The app posts its work to the main thread, and idle runs that work before the test
        // checks.
        shadowOf(getMainLooper()).idle();
    }

    /** The role types that the SDK was given, in order. */
    private static List<String> reported() {
        List<String> types = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("SuperHelper")) {
            if (item.msg.startsWith("setData ")) {
                // Splitting on a space or an equals sign takes the third part: for a message such
                // as setData a=b the parts are setData, a and b, so b is kept.
                types.add(item.msg.split("[= ]")[2]);
            }
        }
        return types;
    }

    @Test
    public void loginNotifiesThePageAndHidesTheProgressView() throws Exception {
        call("{\"action\":\"login\"}");

        JSONObject notify = pageReceived(activity);
        assertEquals("loginNotify", notify.getString("action"));
        JSONObject data = notify.getJSONObject("data");
        assertFalse(data.getString("super_user_id").isEmpty());
        assertFalse(data.getString("token").isEmpty());
        // birthday and auth must be present, whatever their values.
        assertTrue(data.has("birthday") && data.has("auth"));
        assertEquals(View.GONE, activity.progressBar.getVisibility());
    }

    @Test
    public void logoutsLoadTheLoginPageAgain() {
        for (String action : new String[]{"logout", "clientlogout"}) {
            call("{\"action\":\"" + action + "\"}");
            // Both logout actions go back to the login page.
            assertEquals(action, base + "/index.php", takeLoadedUrl(activity));
        }
        // A logout started from the SDK's own UI does the same.
        SuperHelper.geApi().logoutFromSdkUi();
        shadowOf(getMainLooper()).idle();
        assertEquals(base + "/index.php", takeLoadedUrl(activity));
    }

    @Test
    public void firstRoleReportCreatesThenEntersLaterOnesLevelUp() {
        // A first report at level 1 gives createrole at once. enterserver is added only after
        // idle(1000), and the next report, at level 2, gives levelup.
        call(String.format(ROLE, "1"));
        assertEquals(List.of("createrole"), reported());
        idle(1000);
        assertEquals(List.of("createrole", "enterserver"), reported());
        call(String.format(ROLE, "2"));
        assertEquals("levelup", reported().get(2));
    }

    @Test
    public void roleReportRules() {
        // A report without role_name gives nothing, not even after the wait.
        call(String.format(ROLE, "1").replace("\"role_name\":\"Ann\",", ""));
        idle(1000);
        assertEquals(List.of(), reported());

        // Here level 5 is reported as enterserver. After the logout, level 6 is enterserver again
        // rather than levelup.
        call(String.format(ROLE, "5"));
        call("{\"action\":\"logout\"}");
        call(String.format(ROLE, "6"));
        assertEquals(List.of("enterserver", "enterserver"), reported());
    }

    @Test
    public void payNotifiesThePageOfTheResult() throws Exception {
        call(String.format(PAY, ""));
        // Without a remark field, the pay call sends nothing back to the page.
        assertNull(pageReceived(activity));

        call(String.format(PAY, ",\"remark\":\"\""));
        assertEquals("payNotify", pageReceived(activity).getString("action"));
        JSONObject data = pageReceived(activity).getJSONObject("data");
        assertEquals("o-1", data.getString("order_id"));
        // While the paid flag is false the status is 2; after setPaid(true) the same order gives
        // 1.
        assertEquals("2", data.getString("status"));
        assertTrue(data.getString("channel_order").startsWith("SP"));

        SuperHelper.geApi().setPaid(true);
        call(String.format(PAY, ",\"remark\":\"\""));
        assertEquals("1", pageReceived(activity).getJSONObject("data").getString("status"));
    }

    @Test
    public void storesOpenAndTheirTopUpAsksThePageToPay() throws Exception {
        for (String action : new String[]{"openStore", "onOpenSuperDiscount"}) {
            // Kept so that the later check can show, by reference, that the top-up evaluated a new
            // script.
            String before = shadowOf(activity.webView).getLastEvaluatedJavascript();
            call("{\"action\":\"" + action + "\"}");
            // The store shows a 充值 button only because the app gives it a top-up listener.
            click("充值");
            assertNotSame(before, shadowOf(activity.webView).getLastEvaluatedJavascript());
            assertEquals("goPay", pageReceived(activity).getString("action"));
        }
        // The latest dialog, even though it is dismissed: the last store opened is SuperDiscount.
        assertEquals("SuperDiscount", shadowOf(ShadowDialog.getLatestDialog()).getTitle());

        call("{\"action\":\"openResourseStore\"}");
        assertEquals("ResourcesStore", shadowOf(showingDialog()).getTitle());
        // The resource store opens with no top-up, so its positive button is hidden.
        assertEquals(View.GONE, showingDialog().getButton(AlertDialog.BUTTON_POSITIVE).getVisibility());
    }

    @Test
    public void backOpensTheExitDialogAndCancelStays() {
        activity.onBackPressed();
        shadowOf(getMainLooper()).idle();
        assertEquals("确定退出游戏吗？", shadowOf(showingDialog()).getMessage());

        // Cancel dismisses the exit dialog, and the activity keeps running.
        click("取消");
        assertNull(showingDialog());
        assertFalse(activity.isFinishing());
    }

    @Test
    public void pageDialogsBecomeNativeDialogs() {
        WebChromeClient chrome = shadowOf(activity.webView).getWebChromeClient();
        // Ignores the result; the test reads it from each JsResult instead.
        JsResult.ResultReceiver page = result -> { };
        JsResult alert = new JsResult(page);
        chrome.onJsAlert(activity.webView, "", "hello", alert);
        assertEquals("hello", shadowOf(showingDialog()).getMessage());
        // An alert is confirmed as soon as it shows, before its button is pressed.
        assertTrue(alert.getResult());
        click("关闭");

        JsResult confirmed = new JsResult(page);
        chrome.onJsConfirm(activity.webView, "", "sure?", confirmed);
        // A confirm stays unanswered until 确认 is pressed; closing it instead cancels it.
        assertFalse(confirmed.getResult());
        click("确认");
        assertTrue(confirmed.getResult());
        JsResult closed = new JsResult(page);
        chrome.onJsConfirm(activity.webView, "", "sure?", closed);
        click("关闭");
        assertTrue(shadowOf(closed).wasCancelled());

        JsPromptResult typed = new JsPromptResult(page);
        chrome.onJsPrompt(activity.webView, "", "name?", "Ann", typed);
        // The prompt's view is an EditText that holds the default text.
        EditText input = (EditText) shadowOf(showingDialog()).getView();
        assertEquals("Ann", input.getText().toString());
        // Running the looper lets the dialog finish showing. With the cursor placed after "Ann",
        // the delete key removes the n.
        shadowOf(getMainLooper()).idle();
        input.setSelection(3);
        showingDialog().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DEL));
        assertEquals("An", input.getText().toString());
        input.setText("Bob");
        click("确认");
        // 确认 hands back the field's text as the prompt's result; closing the prompt cancels it.
        assertEquals("Bob", typed.getStringResult());
        JsPromptResult closedPrompt = new JsPromptResult(page);
        chrome.onJsPrompt(activity.webView, "", "name?", "Ann", closedPrompt);
        click("关闭");
        assertTrue(shadowOf(closedPrompt).wasCancelled());
    }

    @Test
    public void goingToTheBackAndFrontHidesTheSystemBarsAgain() {
        View decor = activity.getWindow().getDecorView();
        // These bars must be hidden again after each move to the back and each return to the
        // front.
        int hidden = View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_FULLSCREEN
                | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
        decor.setSystemUiVisibility(0);
        // The flags are cleared to 0 first, so only the stop can have set them again; the restart
        // is checked the same way.
        controller.pause().stop();
        assertEquals(hidden, decor.getSystemUiVisibility());

        decor.setSystemUiVisibility(0);
        controller.restart();
        assertEquals(hidden, decor.getSystemUiVisibility());
    }
}
