package com.supersdk.presenter;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.util.Log;

import com.supersdk.common.bean.GameInfor;
import com.supersdk.common.bean.SupersdkPay;
import com.supersdk.common.listen.GameInforListen;
import com.supersdk.common.listen.LoginListen;
import com.supersdk.common.listen.LogoutGameListen;
import com.supersdk.common.listen.LogoutListen;
import com.supersdk.common.listen.PayListen;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Random;
import java.util.UUID;

/**
 * Stand-in for the closed channel SDK, which is not to be had here: only what the app calls.
 * Sign-in and billing are not rebuilt: login signs a guest in at once, and pay answers unpaid
 * unless a test's own call has set it paid.
 */
public class SuperHelper {
    private static final String TAG = "SuperHelper";
    private static final SuperHelper instance = new SuperHelper();

    private Activity activity;
    private LogoutListen logoutListen;
    private boolean paid;

    public static SuperHelper geApi() {
        return instance;
    }

    public void activity_creat(Activity activity, Bundle savedInstanceState) {
        this.activity = activity;
    }

    public void login(LoginListen listen) {
        // Each call signs in a new guest, where the SDK signs in a real account: super_user_id
        // falls in 100000 to 999999 (100000 plus nextInt(900000)) and the token is a fresh UUID,
        // so nothing ties two logins to one account.
        String user = json("super_user_id", String.valueOf(100000 + new Random().nextInt(900000)),
                "token", UUID.randomUUID().toString(), "birthday", "", "auth", 0).toString();
        Log.i(TAG, "guest login " + user);
        listen.login_success(user);
    }

    public void logout(LogoutListen listen) {
        listen.logout_success("{}");
    }

    public void register_logoutListen(LogoutListen listen) {
        logoutListen = listen;
    }

    /** What the SDK's own account screen does when the player logs out there. */
    public void logoutFromSdkUi() {
        if (logoutListen != null) {
            logoutListen.logout_success("{}");
        }
    }

    public void setData(GameInfor gameInfor, GameInforListen listen) {
        Log.i(TAG, "setData " + gameInfor);
        listen.game_info_success("{}");
    }

    public void pay(SupersdkPay supersdkPay, PayListen listen) {
        Log.i(TAG, "pay " + supersdkPay + (paid ? " paid" : " unpaid"));
        // No billing happens here: the order id is only "SP" plus the current milliseconds, and
        // the same answer goes to pay_success or pay_defeat, whichever the paid flag picks.
        String answer = json("data", json("order_id", "SP" + System.currentTimeMillis())).toString();
        if (paid) {
            listen.pay_success(answer);
        } else {
            listen.pay_defeat(answer);
        }
    }

    /** For tests only: no payment is made here, so pay answers unpaid until a test sets this. */
    public void setPaid(boolean paid) {
        this.paid = paid;
    }

    public void EndGame(final LogoutGameListen listen) {
        new AlertDialog.Builder(activity)
                .setMessage("确定退出游戏吗？")
                .setPositiveButton("退出", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        listen.confirm();
                    }
                })
                .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        listen.cancel();
                    }
                })
                .show();
    }

    public GameHandle getGameHandle() {
        return new GameHandle();
    }

    /** The game's settings that the SDK hands out; this stand-in has no remark. */
    public static class GameHandle {
        public String getRemark() {
            return "";
        }
    }

    private static JSONObject json(Object... pairs) {
        JSONObject object = new JSONObject();
        try {
            for (int i = 0; i < pairs.length; i += 2) {
                object.put((String) pairs[i], pairs[i + 1]);
            }
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        return object;
    }

    public void activity_save_instance_state(Bundle outState) {
    }

    public void activity_restore_instance_state(Bundle savedInstanceState) {
    }

    public void activity_newIntent(Intent intent) {
    }

    public void activity_start() {
    }

    public void activity_restart() {
    }

    public void activity_resume() {
    }

    public void activity_pause() {
    }

    public void activity_stop() {
    }

    public void activity_destroy() {
    }

    public void activity_configurationChanged(Configuration newConfig) {
    }

    public void activity_RequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
    }

    public void activity_Result(int requestCode, int resultCode, Intent data) {
    }
}
