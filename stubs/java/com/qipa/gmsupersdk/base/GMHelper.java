/*
 * init makes the one instance only on its first call, and geApi returns null until init has run.
 */
package com.qipa.gmsupersdk.base;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

import com.qipa.gmsupersdk.constant.FunctionType;

/**
 * Stand-in for the closed in-game store SDK, which is not to be had here: only what the app
 * calls. A store is a dialog named for its type, with a close button and, when a top-up listener
 * is given, a top-up button.
 */
public class GMHelper {
    private static GMHelper instance;

    public static void init(Context context) {
        if (instance == null) {
            instance = new GMHelper();
        }
    }

    public static GMHelper geApi() {
        return instance;
    }

    public void openGMStore(FunctionType type, Activity activity, final IGmTopupListen listen) {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity)
                .setTitle(type.name())
                .setNegativeButton("关闭", null);
        if (listen != null) {
            builder.setPositiveButton("充值", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    listen.onTopupClick();
                }
            });
        }
        builder.show();
    }
}
