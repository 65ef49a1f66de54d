/*
 * Runs a full-screen WebView game page and connects it to a login, payment and store SDK. Page
 * calls on the "superapi" bridge reach actionCallback, which only posts messages; handler then
 * makes the SDK call on the main looper and reports results back to the page through
 * callJavascript as JSON of the form {action, data}. At startup onCreate sets up the window, the
 * SDK and the WebView, then fetches a URL list. simpleCallBackHandler takes the resource and login
 * URLs from that list and starts HotUpdate; when the update completes it loads webServer the first
 * time and reloads the page after that. The lifecycle callbacks forward to the SDK helper.
 */
package com.obravex.drongo;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.PixelFormat;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.ValueCallback;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.RelativeLayout;

import com.qipa.gmsupersdk.base.GMHelper;
import com.qipa.gmsupersdk.base.IGmTopupListen;
import com.qipa.gmsupersdk.constant.FunctionType;
import com.supersdk.common.bean.GameInfor;
import com.supersdk.common.bean.SupersdkPay;
import com.supersdk.common.listen.GameInforListen;
import com.supersdk.common.listen.LoginListen;
import com.supersdk.common.listen.LogoutGameListen;
import com.supersdk.common.listen.LogoutListen;
import com.supersdk.common.listen.PayListen;
import com.supersdk.presenter.SuperHelper;
import com.supersdk.superutil.Constant;
import com.supersdk.superutil.LogUtil;
import com.obravex.drongo.hotUpdate.HotUpdate;
import com.obravex.drongo.hotUpdate.RemoteCallBackData;
import com.obravex.drongo.hotUpdate.RemoteTxtAssetLoader;
import com.obravex.drongo.utils.SimpleCallBack;
import com.obravex.drongo.utils.SimpleCallBackData;

import org.json.JSONException;
import org.json.JSONObject;

public class MainActivity extends Activity implements SimpleCallBack {
    /**
     * Set in onCreate so that MyApp can re-hide the system bars when the app moves to the front or
     * the back; it stays null until the first onCreate.
     */
    public static MainActivity mainActivity;
    public WebView webView;
    public SuperHelper superHelper;

    /**
     * Filled from the login-success payload and sent again in the logout notice; it is null until
     * a login succeeds.
     */
    public String superUserId;

    /**
     * Made visible in onCreate and hidden again when login finishes, whatever the outcome.
     */
    public RelativeLayout progressBar;

    private static final String TAG = "MainActivity";

    //action类型
    private static final int EVENT_LOGIN = 1;                     //登录
    private static final int EVENT_SWITCH_ACCOUNT = 2;            //切换账号
    private static final int EVENT_LOGOUT = 3;                    //注销
    private static final int EVENT_CREATE_ROLE = 4;               //创建角色上传
    private static final int EVENT_ENTER_GAME = 5;                //进入游戏上传
    private static final int EVENT_UPLOAD_ROLE = 6;               //更新角色上传
    private static final int EVENT_PAY = 7;                       //支付
    private static final int EVENT_EXIT = 8;                      //退出
    private static final int EVENT_OPEN_STORE = 9;                //打开商城
    private static final int EVENT_OPEN_RESOURCE_STORE = 10;                //打开资源仓库
    private static final int EVENT_LOGIN_SUCCESS = 11;            //登录成功
    private static final int EVENT_OPEN_SUPER_DISCOUNT = 12;      //打开超级折扣
    /**
     * The result codes 71 and 31 lie outside 1–12, so every msg.what value selects exactly one
     * case in handler.
     */
    private static final int EVENT_PAY_RESULT = 71;               //支付结果
    private static final int EVENT_LOGOUT_SUCCESS = 31;               //注销成功


    /**
     * Each method only posts a message, so the SDK work runs on the main looper inside handler,
     * whichever thread the bridge calls from; any payload travels as msg.obj and the matching case
     * casts it back.
     */
    public GameApi.OnGameActionCallback actionCallback = new GameApi.OnGameActionCallback() {

        //登录
        @Override
        public void onLogin() {
            handler.sendEmptyMessage(EVENT_LOGIN);
        }

        //切换账号
        @Override
        public void onSwitchAccount() {
            handler.sendEmptyMessage(EVENT_SWITCH_ACCOUNT);
        }

        //注销
        @Override
        public void onLogout() {
            handler.sendEmptyMessage(EVENT_LOGOUT);
        }

        //进入游戏
        @Override
        public void onEnterGame(GameInfor data) {
            handler.sendMessage(handler.obtainMessage(EVENT_ENTER_GAME, data));
        }

        //创建角色
        @Override
        public void onCreateRole(GameInfor data) {
            handler.sendMessage(handler.obtainMessage(EVENT_CREATE_ROLE, data));
        }

        //更新角色信息
        @Override
        public void onUpdateRole(GameInfor data) {
            handler.sendMessage(handler.obtainMessage(EVENT_UPLOAD_ROLE, data));
        }

        //支付
        @Override
        public void onPay(SupersdkPay data) {
            handler.sendMessage(handler.obtainMessage(EVENT_PAY, data));
        }

        //打开商城
        @Override
        public void onOpenStore() {
            handler.sendMessage(handler.obtainMessage(EVENT_OPEN_STORE));
        }

        @Override
        public void onOpenSuperDiscount() {
            handler.sendMessage(handler.obtainMessage(EVENT_OPEN_SUPER_DISCOUNT));
        }

        //打开资源仓库
        @Override
        public void onOpenRes() {
            handler.sendMessage(handler.obtainMessage(EVENT_OPEN_RESOURCE_STORE));
        }
    };

    public String assetRoot = "bin";
    /**
     * Bound to the main looper, so every case below runs on the UI thread and in the order the
     * messages were posted.
     */
    public Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case EVENT_LOGIN:
                    //spdk登录
                    superHelper.login(new LoginListen() {
                        @Override
                        public void defeat(String data) {
                            //登录错误
                            LogUtil.w(Constant.tagWarn, "登录未知");
                            progressBar.setVisibility(View.GONE);
                        }

                        @Override
                        public void login_success(String data) {
                            //登录成功回调
                            LogUtil.w(Constant.tagWarn, "登录成功");
                            progressBar.setVisibility(View.GONE);
                            handler.sendMessage(handler.obtainMessage(EVENT_LOGIN_SUCCESS, data));
                        }

                        @Override
                        public void login_defeat(String data) {
                            LogUtil.w(Constant.tagWarn, "登录失败");
                            progressBar.setVisibility(View.GONE);
                        }
                    });
                    break;
                case EVENT_LOGIN_SUCCESS:
                    //json处理
                    try {
                        //获取json数据
                        JSONObject jRecv = new JSONObject((String) msg.obj);
                        superUserId = jRecv.optString("super_user_id");
                        String token = jRecv.optString("token");
                        String birthday = jRecv.optString("birthday");
                        int auth = jRecv.optInt("auth");

                        JSONObject jAction = new JSONObject();
                        jAction.put("action", "loginNotify");

                        JSONObject jData = new JSONObject();
                        jData.put("super_user_id", superUserId);
                        jData.put("token", token);
                        jData.put("birthday", birthday);
                        jData.put("auth", auth);
                        jAction.put("data", jData);

                        callJavascript(jAction.toString());
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    break;
                case EVENT_LOGOUT_SUCCESS:
                    try {
                        JSONObject jAction = new JSONObject();
                        // Tells the page which user logged out, then posts EVENT_LOGIN so that the
                        // SDK login runs again straight away.
                        jAction.put("action", "logout");

                        JSONObject jData = new JSONObject();
                        jData.put("super_user_id", superUserId);
                        jAction.put("data", jData);

                        callJavascript(jAction.toString());
                        LogUtil.e(Constant.tagWarn, "注销账号");
                        handler.sendEmptyMessage(EVENT_LOGIN);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    break;
                case EVENT_SWITCH_ACCOUNT:
                    LogUtil.e(Constant.tagWarn, "切换账号");
                    // Reloads the login page from webServer, which by this point holds the
                    // login_url from the fetched list if that list parsed.
                    webView.loadUrl(webServer);
                    break;
                case EVENT_LOGOUT:
                    //spdk注销
                    superHelper.logout(new LogoutListen() {
                        @Override
                        public void defeat(String data) {
                            LogUtil.w(Constant.tagWarn, "注销失败");
                        }

                        @Override
                        public void logout_success(String data) {
                            LogUtil.w(Constant.tagWarn, "注销成功");
                            //注销成功,切换账号
                            actionCallback.onSwitchAccount();
                        }

                        @Override
                        public void logout_defeat(String data) {
                            LogUtil.w(Constant.tagWarn, "注销失败");
                        }
                    });
                    break;
                case EVENT_CREATE_ROLE:
                    //创建角色信息
                    superHelper.setData((GameInfor) msg.obj, new GameInforListen() {
                        @Override
                        public void defeat(String data) {
                            LogUtil.w(Constant.tagWarn, "创建角色信息未知");
                        }

                        @Override
                        public void game_info_success(String data) {
                            LogUtil.w(Constant.tagWarn, "创建角色信息成功");
                        }

                        @Override
                        public void game_info_defeat(String data) {
                            LogUtil.w(Constant.tagWarn, "创建角色信息失败");
                        }
                    });
                    break;
                case EVENT_ENTER_GAME:
                    //进入游戏角色信息上传角色信息
                    superHelper.setData((GameInfor) msg.obj, new GameInforListen() {
                        @Override
                        public void defeat(String data) {
                            LogUtil.w(Constant.tagWarn, "进入游戏信息未知");
                        }

                        @Override
                        public void game_info_success(String data) {
                            LogUtil.w(Constant.tagWarn, "进入游戏信息成功");
                        }

                        @Override
                        public void game_info_defeat(String data) {
                            LogUtil.w(Constant.tagWarn, "进入游戏信息失败");
                        }
                    });
                    break;
                case EVENT_UPLOAD_ROLE:
                    //更新角色信息
                    superHelper.setData((GameInfor) msg.obj, new GameInforListen() {
                        @Override
                        public void defeat(String data) {
                            LogUtil.w(Constant.tagWarn, "更新角色信息未知");
                        }

                        @Override
                        public void game_info_success(String data) {
                            LogUtil.w(Constant.tagWarn, "更新角色信息成功");
                        }

                        @Override
                        public void game_info_defeat(String data) {
                            LogUtil.w(Constant.tagWarn, "更新角色信息失败");
                        }
                    });
                    break;
                case EVENT_PAY_RESULT:
                    //支付结果回调
                    callJavascript((String) msg.obj);
                    break;
                case EVENT_PAY:
                    //spdk支付
                    final SupersdkPay supersdkPay = (SupersdkPay) msg.obj;
                    superHelper.pay(supersdkPay, new PayListen() {
                        @Override
                        public void pay_success(String msg) {
                            //支付成功回调
                            LogUtil.w(Constant.tagWarn, "支付成功");
                            // The pay_status codes are "1" for success, "2" for failure and "3"
                            // for an unknown outcome.
                            pay_to_js(supersdkPay.getGame_order_sn(), msg, "1");
                        }

                        @Override
                        public void pay_defeat(String msg) {
                            //支付失败回调
                            LogUtil.w(Constant.tagWarn, "支付失败");
                            pay_to_js(supersdkPay.getGame_order_sn(), msg, "2");
                        }

                        @Override
                        public void defeat(String msg) {
                            //支付未知状态
                            LogUtil.w(Constant.tagWarn, "支付未知");
                            pay_to_js(supersdkPay.getGame_order_sn(), msg, "3");
                        }

                        // Reads data.order_id from the SDK message as channel_order, using "" if
                        // that key is absent. If the message is not JSON or has no "data" object,
                        // the JSONException is only printed and the page never receives a
                        // payNotify. The notice is re-posted to handler as EVENT_PAY_RESULT
                        // instead of being sent straight to the page.
                        private void pay_to_js(String orderid, String status, String pay_status) {
                            try {
                                String order = new JSONObject(status).getJSONObject("data").optString("order_id");

                                //回调支付结果
                                JSONObject payNotify = new JSONObject();
                                payNotify.put("action", "payNotify");
                                JSONObject payData = new JSONObject();
                                payData.put("order_id", orderid);
                                payData.put("status", pay_status);
                                payData.put("channel_order", order);
                                payNotify.put("data", payData);
                                handler.sendMessage(handler.obtainMessage(EVENT_PAY_RESULT, payNotify.toString()));
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    });
                    break;
                case EVENT_EXIT:
                    //弹框退出游戏
                    superHelper.EndGame(new LogoutGameListen() {
                        @Override
                        public void confirm() {
                            //退出
                            LogUtil.w(Constant.tagWarn, "确认退出");
                            finish();
                            System.exit(0);
                        }

                        @Override
                        public void cancel() {
                            //取消
                            LogUtil.w(Constant.tagWarn, "取消退出");
                        }
                    });
                    break;
                case EVENT_OPEN_STORE:
                    //打开商城带充值回调
                    MainActivity.this.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            GMHelper.geApi().openGMStore(FunctionType.GMStore, MainActivity.this, new IGmTopupListen() {
                                @Override
                                public void onTopupClick() {
                                    // When the user taps top-up inside the store, the page
                                    // receives {"action":"goPay"}; putting a literal key like this
                                    // does not throw in practice.
                                    JSONObject goPayMessage = new JSONObject();
                                    try {
                                        goPayMessage.put("action", "goPay");
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                    callJavascript(goPayMessage.toString());
                                }
                            });
                        }
                    });
                    break;
                case EVENT_OPEN_RESOURCE_STORE:
                    //打开资源仓库
                    MainActivity.this.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // The resource store is opened with a null top-up listener, so nothing
                            // is sent back to the page from it.
                            GMHelper.geApi().openGMStore(FunctionType.ResourcesStore, MainActivity.this, null);
                        }
                    });
                    break;
                case EVENT_OPEN_SUPER_DISCOUNT://打开超级折扣
                    MainActivity.this.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            GMHelper.geApi().openGMStore(FunctionType.SuperDiscount, MainActivity.this, new IGmTopupListen() {
                                @Override
                                public void onTopupClick() {
                                    JSONObject goPayMessage = new JSONObject();
                                    try {
                                        goPayMessage.put("action", "goPay");
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                    callJavascript(goPayMessage.toString());
                                }
                            });
                        }
                    });
                    break;
            }
        }
    };

    public boolean isDebug = true;
    /**
     * Makes the first completed hot update load webServer, while later completions only reload the
     * page.
     */
    private boolean isInit = true;
    public boolean isIntercept = true;


    /**
     * Default resource base; simpleCallBackHandler replaces it with resource_url when the URL list
     * parses.
     */
    public String remotePath = "https://res.example/63001";

    /**
     * Default login page; simpleCallBackHandler replaces it with login_url. It is loaded after the
     * hot update and again on every account switch.
     */
    public String webServer = "https://admin1.example/index.php";


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setFormat(PixelFormat.TRANSLUCENT);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            getWindow().setFlags(
                    WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED,
                    WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED);
        }
        mainActivity = this;
        Log.d(TAG, "初始化Window");
        // Must run before any findViewById call, because it sets the content view;
        // requestWindowFeature inside it also has to come before setContentView.
        __initWindow();
        Log.d(TAG, "初始化WebView");

        GMHelper.init(this);

        progressBar = findViewById(R.id.my_progressBar);
        progressBar.setVisibility(View.VISIBLE);

        superHelper = SuperHelper.geApi();

        superHelper.activity_creat(this, savedInstanceState);
        // Covers logouts that start inside the SDK; success leads to the same page reload as a
        // logout requested by the page.
        superHelper.register_logoutListen(new LogoutListen() {
            @Override
            public void defeat(String data) {
                LogUtil.w(Constant.tagWarn, "注销失败");
            }

            @Override
            public void logout_success(String data) {

                LogUtil.w(Constant.tagWarn, "注销成功");
                //注销成功,切换账号
                actionCallback.onSwitchAccount();
            }

            @Override
            public void logout_defeat(String data) {
                LogUtil.w(Constant.tagWarn, "注销失败");
            }
        });

        // The WebView is ready before the URL list is requested, so the loader's completion can
        // safely call loadUrl or reload.
        __initWebView();
        __initExcludeList();
        RemoteTxtAssetLoader loader = new RemoteTxtAssetLoader();
        loader.loadCallBack = this;
        // An "urls" intent extra overrides the default list address; the key "urls" lets
        // simpleCallBackHandler tell this load apart from hot-update completion.
        String urls = getIntent().getStringExtra("urls");
        loader.load("urls", urls != null ? urls : "https://admin2.example/getUrls.php");
    }

    private void __initExcludeList() {
        // These file names go into the static exclude collection that WebViewClientProxy holds.
        WebViewClientProxy.exclude.add("style-mobile.css");
        WebViewClientProxy.exclude.add("style-desktop.css");
        WebViewClientProxy.exclude.add("main.js");
        WebViewClientProxy.exclude.add("favicon.ico");
        WebViewClientProxy.exclude.add("loadingBg.js");
    }

    @Override
    public void simpleCallBackHandler(Object value) {
        SimpleCallBackData simpleCallBackData = (SimpleCallBackData) value;
        RemoteCallBackData remoteData = (RemoteCallBackData) simpleCallBackData.data;
        // Callbacks whose type is not "complete" are ignored.
        if(simpleCallBackData != null && "complete".equals(simpleCallBackData.type)){
            // The "urls" result sets both URLs and then starts HotUpdate with this activity as its
            // callback. If the JSON fails to parse, the defaults stay in place and the update
            // still runs. A completion with any other key is treated as the hot update finishing.
            if ("urls".equals(remoteData.key)){
                try {
                    JSONObject jsonObject = new JSONObject(remoteData.data.toString());
                    remotePath = jsonObject.getString("resource_url");

                    webServer = jsonObject.getString("login_url");

                } catch (JSONException e) {
                    e.printStackTrace();
                }
                HotUpdate.single().updatedCallBack = this;
                HotUpdate.single().update();
            }
            else {
                Log.d(TAG, "热跟新完毕！");
                if (isInit) {
                    webView.loadUrl(webServer);
                    isInit = false;
                } else {
                    webView.reload();
                }
            }
        }

    }

    private void __initWindow() {
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        Window window = getWindow();

        // Full screen with no title bar, and the screen is kept on while the activity is visible.
        window.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        setContentView(R.layout.activity_main_s);

        hideSystemUI();
    }

    public void hideSystemUI() {
        // API 11 itself and earlier versions fall through both branches and are left unchanged. On
        // KitKat and later, immersive sticky mode lets a swipe show the bars for a moment before
        // they hide again.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.HONEYCOMB && Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) { // lower api
            View view = getWindow().getDecorView();
            view.setSystemUiVisibility(View.GONE);
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            View decorView = getWindow().getDecorView();
            int uiOptions = View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                    | View.SYSTEM_UI_FLAG_FULLSCREEN
                    | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
            decorView.setSystemUiVisibility(uiOptions);
        }
    }

    private void __initWebView() {
        webView = findViewById(R.id.webView);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
            webView.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_NEVER_ALLOW);
        webView.getSettings().setBlockNetworkImage(false);
        webView.setWebChromeClient(new GameWebChromeClient());
        webView.setWebViewClient(new WebViewClientProxy());
        // The bridge is exposed to page scripts as window.superapi; it routes their calls into
        // actionCallback.
        webView.addJavascriptInterface(new GameApi(actionCallback), "superapi");
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setDomStorageEnabled(true);
        webView.getSettings().setUseWideViewPort(true);
        webView.getSettings().setLoadWithOverviewMode(true);
        webView.getSettings().setSupportZoom(false);
        // Clears both memory and disk caches on every start, so assets are fetched fresh by the
        // default cache mode.
        webView.clearCache(true);
        webView.getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);
        webView.setScrollContainer(false);
        webView.setVerticalScrollBarEnabled(false);
        webView.setHorizontalScrollBarEnabled(false);
    }

    /**
     * JSONObject.quote turns the JSON text into a JS string literal, so CallbackFromAndroid
     * receives a string and has to parse it itself. For example, {"action":"goPay"} is passed as
     * "{\"action\":\"goPay\"}". Before KitKat the call goes through loadUrl; later versions use
     * evaluateJavascript and ignore its result.
     */
    public void callJavascript(final String action) {
        LogUtil.w(Constant.tagWarn, "action:" + action);
        //参数以转义后的JS字符串字面量传入
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT)
            webView.loadUrl("javascript:CallbackFromAndroid(" + JSONObject.quote(action) + ")");
        else
            webView.evaluateJavascript("javascript:CallbackFromAndroid(" + JSONObject.quote(action) + ")", new ValueCallback<String>() {
                @Override
                public void onReceiveValue(String s) {
                }
            });
    }

    /**
     * The lifecycle callbacks from here through onActivityResult each forward to the matching
     * SuperHelper method.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        superHelper.activity_save_instance_state(outState);
    }

    @Override
    public void onRestoreInstanceState(Bundle savedInstanceState) {
        superHelper.activity_restore_instance_state(savedInstanceState);

    }


    // 重写 onNewIntent（） 方法
    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        superHelper.activity_newIntent(intent);
    }

    @Override
    public void onStart() {
        super.onStart();
        superHelper.activity_start();
    }

    @Override
    public void onRestart() {
        super.onRestart();
        superHelper.activity_restart();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Resuming and pausing the WebView along with the activity starts and stops its page
        // processing.
        webView.onResume();
        superHelper.activity_resume();
    }

    @Override
    public void onPause() {
        super.onPause();
        webView.onPause();
        superHelper.activity_pause();
    }

    @Override
    public void onStop() {
        super.onStop();
        superHelper.activity_stop();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Drops queued messages so that no pending SDK call or callJavascript runs after the
        // WebView is destroyed.
        handler.removeCallbacksAndMessages(null);
        if (webView != null)
            webView.destroy();
        superHelper.activity_destroy();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        superHelper.activity_configurationChanged(newConfig);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        superHelper.activity_RequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        superHelper.activity_Result(requestCode, resultCode, data);
    }

    @Override
    public void onBackPressed() {
        // super is not called, so the back key never closes the activity by itself; exiting
        // happens only through the EndGame dialog's confirm.
        handler.sendEmptyMessage(EVENT_EXIT);
    }
}
