/*
 * Replaces the WebView's default JavaScript alert, confirm and prompt boxes with AlertDialogs
 * built on the view's context. Each handler returns true, so the WebView relies on the supplied
 * JsResult instead of showing its own box. Confirm and prompt complete that result only from a
 * button or a cancel event, while alert completes it at once. Key listeners log each key and
 * decide which keys the dialog consumes.
 */
package com.obravex.drongo;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.util.Log;
import android.view.KeyEvent;
import android.webkit.JsPromptResult;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.EditText;

public class GameWebChromeClient extends WebChromeClient {
    @Override
    public boolean onJsAlert(WebView view, String url, String message,
                             final JsResult result) {
        // Not cancelable, and the key listener consumes every key, so Back does not close it. Only
        // the 关闭 button closes it, and that button just dismisses because it has no listener.
        AlertDialog alertDialog = new AlertDialog.Builder(view.getContext())
                .setMessage(message)
                .setPositiveButton("关闭", null)
                .setOnKeyListener(new DialogInterface.OnKeyListener() {
                    @Override
                    public boolean onKey(DialogInterface dialog, int keyCode,
                                         KeyEvent event) {
                        Log.v("onJsAlert", "keyCode==" + keyCode + "event="
                                + event);
                        return true;
                    }
                }).setCancelable(false).create();
        alertDialog.show();

        // The result is confirmed right after show(), so page script resumes without waiting for
        // the user to close the dialog.
        result.confirm();
        return true;
    }

    @Override
    public boolean onJsConfirm(WebView view, String url, String message,
                               final JsResult result) {
        // The positive button confirms. The negative button or a cancel event cancels, so the page
        // gets one answer from whichever happens.
        AlertDialog alertDialog = new AlertDialog.Builder(view.getContext())
                .setMessage(message)
                .setPositiveButton("确认",
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(
                                    DialogInterface dialog, int which) {
                                result.confirm();
                            }
                        }).setNegativeButton("关闭",
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(
                                    DialogInterface dialog, int which) {
                                result.cancel();
                            }
                        }).setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        result.cancel();
                    }
                }).setOnKeyListener(new DialogInterface.OnKeyListener() {
                    // Returning true consumes every key, Back included, so the dialog is closed
                    // through its buttons.
                    @Override
                    public boolean onKey(DialogInterface dialog,
                                         int keyCode, KeyEvent event) {
                        Log.v("onJsConfirm", "keyCode==" + keyCode
                                + "event=" + event);
                        return true;
                    }
                }).create();
        alertDialog.show();
        return true;
    }

    @Override
    public boolean onJsPrompt(WebView view, String url, String message,
                              String defaultValue, final JsPromptResult result) {
        // 构建一个输入框来替代默认文本显示框
        final EditText editText = new EditText(view.getContext());
        // Single-line and prefilled with the page's default value, so confirming without edits
        // returns that value.
        editText.setSingleLine();
        editText.setText(defaultValue);
        AlertDialog alertDialog = new AlertDialog.Builder(view.getContext())
                .setMessage(message)
                .setView(editText)
                .setPositiveButton("确认",
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog,
                                                int which) {
                                // The current text becomes the return value of prompt() in page
                                // script.
                                result.confirm(editText.getText().toString());
                            }
                        }).setNeutralButton("关闭",
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog,
                                                int which) {
                                // Cancelling makes prompt() return null in page script.
                                result.cancel();
                            }
                        }).setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        result.cancel();
                    }
                }).setOnKeyListener(new DialogInterface.OnKeyListener() {
                    @Override
                    public boolean onKey(DialogInterface dialog,
                                         int keyCode, KeyEvent event) {
                        Log.v("onJsPrompt", "keyCode==" + keyCode
                                + "event=" + event);
                        // Swallows only Back, so typed keys still reach the input field.
                        return keyCode == KeyEvent.KEYCODE_BACK;
                    }
                }).create();
        alertDialog.show();
        return true;
    }
}
