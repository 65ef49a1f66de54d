/*
 * Bridges JSON messages sent from page script to native handlers. callAndroidFunction parses each
 * message, reads its action string and forwards it to the matching OnGameActionCallback method.
 * Role reports and pay requests are first copied into GameInfor and SupersdkPay objects. The
 * enterGame flag carries state between calls: the first role report after construction or logout
 * counts as entering the server, preceded by role creation when the level is 1 or below. Later
 * reports count as level-ups.
 */
package com.obravex.drongo;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;
import android.webkit.JavascriptInterface;

import com.supersdk.common.bean.GameInfor;
import com.supersdk.common.bean.SupersdkPay;
import com.supersdk.presenter.SuperHelper;

import org.json.JSONException;
import org.json.JSONObject;

public class GameApi {

    /**
     * False until the first role report is handled. Logout and clientlogout reset it, so the next
     * report is again treated as an entry.
     */
    private boolean enterGame;

    /**
     * Called without a null check, so the constructor must receive a non-null callback.
     */
    public OnGameActionCallback actionCallback;

    public GameApi(OnGameActionCallback callback) {
        actionCallback = callback;
    }

    @JavascriptInterface
    public void callAndroidFunction(String parms) {
        try {
            JSONObject object = new JSONObject(parms);
            String action = object.optString("action");

            if (TextUtils.equals(action, "login")) {
                actionCallback.onLogin();
            } else if (TextUtils.equals(action, "logout")) {
                actionCallback.onLogout();
                enterGame = false;
            } else if (TextUtils.equals(action, "clientlogout")) {
                Log.e("zkf", "clientlogout");
                actionCallback.onLogout();
                enterGame = false;
            } else if (TextUtils.equals(action, "uploadGameRoleInfo")) {
                // getString throws JSONException for a missing key, which drops the whole report.
                // describe, experience and power_value use optString and default to an empty
                // string.
                JSONObject data = object.getJSONObject("data");
                String super_user_id = data.getString("super_user_id");
                String service_id = data.getString("service_id");
                String service_name = data.getString("service_name");
                String role_id = data.getString("role_id");
                String role_name = data.getString("role_name");
                String role_level = data.getString("role_level");
                String describe = data.optString("describe");
                String experience = data.optString("experience");
                String power_value = data.optString("power_value");
                final GameInfor gameInfor = new GameInfor();
                gameInfor.setService_id(service_id);
                gameInfor.setService_name(service_name);
                gameInfor.setRole_id(role_id);
                gameInfor.setRole_name(role_name);
                gameInfor.setRole_level(role_level);
                gameInfor.setDescribe(describe);
                // Money, vip and party name are fixed values rather than taken from the message.
                // role_time is the current epoch milliseconds as a string.
                gameInfor.setMoney("0");
                gameInfor.setPower_value(power_value);
                gameInfor.setExperience(experience);
                gameInfor.setVip("1");
                gameInfor.setPartyName("");
                gameInfor.setRole_time(System.currentTimeMillis() + "");
                if (enterGame) {
                    gameInfor.setRole_type("levelup");
                    actionCallback.onUpdateRole(gameInfor);
                } else {
                    // The flag is set before the level is parsed, so the next report is a level-up
                    // even if this one fails to parse.
                    enterGame = true;
                    // role_level must be a decimal integer string, or Integer.valueOf throws
                    // NumberFormatException, which the JSONException handler does not catch. For
                    // example, "1" takes the create-role path and "5" enters directly.
                    int level = Integer.valueOf(role_level);
                    if (level <= 1) {
                        gameInfor.setRole_type("createrole");
                        actionCallback.onCreateRole(gameInfor);
                        // The enter-server event follows role creation after 1000 ms on the main
                        // thread. It reuses the same GameInfor, so the role type and role id are
                        // overwritten in place.
                        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                gameInfor.setRole_type("enterserver");
                                try {
                                    // The role id is replaced by cp_role_id from the JSON remark
                                    // string returned by the game handle. A missing key gives an
                                    // empty string, and a remark that is not JSON leaves the
                                    // original role id.
                                    JSONObject remark = new JSONObject(SuperHelper.geApi().getGameHandle().getRemark());
                                    gameInfor.setRole_id(remark.optString("cp_role_id"));
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                                actionCallback.onEnterGame(gameInfor);
                            }
                        }, 1000);
                    } else {
                        gameInfor.setRole_type("enterserver");
                        actionCallback.onEnterGame(gameInfor);
                    }
                }
            } else if (TextUtils.equals(action, "pay")) {
                // Every field here is required. Any missing key throws JSONException, and then no
                // pay callback is made.
                JSONObject data = object.getJSONObject("data");
                String good_id = data.getString("good_id");
                String good_name = data.getString("good_name");
                String game_order_sn = data.getString("game_order_sn");
                String super_user_id = data.getString("super_user_id");
                String service_id = data.getString("service_id");
                String service_name = data.getString("service_name");
                String money = data.getString("money");
                String role_id = data.getString("role_id");
                String role_name = data.getString("role_name");
                String role_level = data.getString("role_level");
                String remark = data.getString("remark");

                // For example, "6.00" becomes 6.0f. Text that is not numeric throws
                // NumberFormatException.
                float moneyValue = Float.valueOf(money);

                SupersdkPay supersdkPay = new SupersdkPay();
                supersdkPay.setCount(1);
                supersdkPay.setGame_order_sn(game_order_sn);
                supersdkPay.setGood_id(good_id);
                supersdkPay.setGood_name(good_name);
                supersdkPay.setMoney(moneyValue);
                supersdkPay.setPay_time(System.currentTimeMillis()+"");
                supersdkPay.setRemark(remark);
                supersdkPay.setRole_id(role_id);
                supersdkPay.setRole_name(role_name);
                supersdkPay.setService_id(service_id);
                supersdkPay.setService_name(service_name);
                supersdkPay.setRole_level(role_level);
                actionCallback.onPay(supersdkPay);
            } else if (TextUtils.equals(action, "openStore")) {
                actionCallback.onOpenStore();
            } else if (TextUtils.equals(action, "openResourseStore")) {
                actionCallback.onOpenRes();
            } else if (TextUtils.equals(action, "onOpenSuperDiscount")) {
                actionCallback.onOpenSuperDiscount();
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public interface OnGameActionCallback {
        void onLogin();
        void onLogout();

        void onSwitchAccount();

        void onPay(SupersdkPay supersdk_pay);

        void onOpenStore();

        void onOpenRes();

        void onOpenSuperDiscount();

        void onEnterGame(GameInfor supersdk_gameInfor);

        void onCreateRole(GameInfor supersdk_gameInfor);

        void onUpdateRole(GameInfor supersdk_gameInfor);
    }
}
