/*
 * Downloads one text file on a new thread and hands the result to loadCallBack on the main thread
 * through a Handler. load stores the key and URL, and the worker thread puts the UTF-8 body, or
 * null, into a Message. handleMessage wraps that value with the key as a "complete" or "error"
 * SimpleCallBackData. Each instance delivers one result and then drops its callback, so HotUpdate
 * creates a new loader per request.
 */
package com.obravex.drongo.hotUpdate;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.obravex.drongo.utils.SimpleCallBack;
import com.obravex.drongo.utils.SimpleCallBackData;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class RemoteTxtAssetLoader {

    public SimpleCallBack loadCallBack;
    private String assetPath;
    private String key;

    /**
     * Bound to the main looper, so callbacks can touch UI such as HotUpdate's dialog.
     */
    private Handler handler = new Handler(Looper.getMainLooper()){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            if (loadCallBack == null) {
                return;
            }


            if (msg.obj == null) {
                loadCallBack.simpleCallBackHandler(new SimpleCallBackData("error", new RemoteCallBackData(key,null)));
            }else {
                loadCallBack.simpleCallBackHandler(new SimpleCallBackData("complete", new RemoteCallBackData(key,msg.obj)));
            }

            // Cleared after the first delivery, so a later message on this instance finds no
            // callback and is ignored.
            loadCallBack = null;
        }
    };

    public void load(String key, String filePath) {
        // Read later by the worker thread and by the handler, so a second load call on the same
        // instance replaces the key the first result is reported under.
        assetPath = filePath;
        this.key = key;
        new Thread(new Runnable() {
            @Override
            public void run() {
                Message message = Message.obtain();
                message.obj = null;
                HttpURLConnection conn = null;
                try {
                    URL url = new URL(assetPath);
                    conn = (HttpURLConnection) url.openConnection();
                    // Connecting and reading each wait at most 5000 ms before throwing.
                    conn.setConnectTimeout(5000);
                    conn.setReadTimeout(5000);
                    InputStream inputStream = conn.getInputStream();

                    ByteArrayOutputStream bos = new ByteArrayOutputStream();
                    byte[] b = new byte[512];
                    while (true) {
                        int read =  inputStream.read(b);
                        if(read > 0){
                            bos.write(b, 0, read);
                        }
                        else {
                            break;
                        }
                    }
                    inputStream.close();

                    byte[] data = bos.toByteArray();
                    // Any IOException, including a timeout or an HTTP error status, skips this
                    // line and leaves obj null, which the handler reports as "error".
                    message.obj = new String(data,"UTF-8");

                }catch (IOException e) {

                }finally {
                    if (conn != null) {
                        conn.disconnect();
                    }
                }
                // Sent after success and after an IOException alike.
                handler.sendMessage(message);
            }
        }).start();
    }
}
