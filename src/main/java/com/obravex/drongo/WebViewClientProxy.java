/*
 * Serves WebView GET requests for manifest-listed files from APK assets, the app cache directory
 * or a direct download, as VersionManager.getAssetState decides, and returns null to let WebView
 * load anything else itself. Downloaded files, and asset files when AssetSaveToCache is set, are
 * written under the cache folder and recorded through VersionManager.updateVersion, so later
 * requests for the same path read from the cache. Every served response carries permissive CORS
 * headers.
 */
package com.obravex.drongo;

import android.content.res.AssetManager;
import android.net.Uri;
import android.util.Log;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.obravex.drongo.utils.FileUtils;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class WebViewClientProxy extends WebViewClient {

    private static final String TAG = "WebViewClientProxy";
    //不拦截的资源路径
    public static ArrayList<String> exclude = new ArrayList<>();

    private Map<String, String> responseHeaders = new HashMap<>();

    /**
     * Passed to getAssetState as saveToCache, and also makes state-1 asset reads get copied into
     * the cache folder.
     */
    public static boolean AssetSaveToCache = false;

    public WebViewClientProxy() {
        // Attached to every response built in loadAsset, so scripts can read served files across
        // origins.
        responseHeaders.put("Access-Control-Allow-Origin", "*");
        responseHeaders.put("Access-Control-Allow-Headers", "Content-Type");
    }

    @Override
    public WebResourceResponse shouldInterceptRequest(WebView view, WebResourceRequest request){

        // POST requests and a cleared MainActivity.isIntercept flag bypass all local serving.
        if (!MainActivity.mainActivity.isIntercept || request.getMethod().equals("POST")) {
            return super.shouldInterceptRequest(view, request);
        }

        WebResourceResponse response = loadAsset(request);
        if (response != null) {
            return response;
        }

        return super.shouldInterceptRequest(view, request);
    }

    /**
     * Returns null for non-http(s) schemes, for empty, excluded or untracked paths, and for empty
     * reads, which makes shouldInterceptRequest fall back to WebView's own loading.
     */
    public WebResourceResponse loadAsset(WebResourceRequest request) {

        Uri uri = request.getUrl();
        String scheme = uri.getScheme();
        String path = uri.getPath();

        if (scheme.equals("http") || scheme.equals("https")) {

            if (path.indexOf("/") == 0) {
                path = path.replaceFirst("/", "");
            }

            // 去掉纯数字的首级目录
            if (path.indexOf("/") != -1){
                String firstFolder = path.substring(0, path.indexOf("/"));
                // For "/123/js/app.js" the leading slash is removed first and then the all-digit
                // folder "123", leaving "js/app.js" as the manifest key.
                if (firstFolder.matches("[0-9]+")) {
                    path = path.substring(path.indexOf("/") + 1);
                }
            }
            if (path.isEmpty()) {
                return null;
            }
            if (exclude.indexOf(path) >= 0) {
                return null;
            }

            int state = VersionManager.single().getAssetState(path, AssetSaveToCache);

            // The path has no remote manifest entry.
            if (state == -1) {
                Log.d(TAG, "http加载：" + path);
                return null;
            }

            byte[] file = null;

            if (state == 1) {
                file = loadAssetsAsset(path);

                if (file != null) {
                    Log.d(TAG, "从Assets加载文件成功：" + path);
                }else {
                    Log.d(TAG, "从Assets加载文件失败：" + path);
                }

            }else if (state == 3) {
                // Downloads the full original URL, including any query string, not the normalized
                // path.
                file = loadRemoteAsset(uri.toString());

                if (file != null) {
                    Log.d(TAG, "远程加载文件成功：" + uri.toString());
                }else {
                    Log.d(TAG, "远程加载文件失败：" + uri.toString());
                }
            }else {
                // State 2. loadCacheAsset returns an empty array rather than null when the file is
                // absent, so a miss ends at the length check below.
                file = loadCacheAsset(path);
                if (file !=  null) {
                    Log.w(TAG, "AppCahce中加载成功：" + path);
                }else {
                    Log.w(TAG, "AppCahce中加载失败：" + path);
                }
            }

            // Downloads are always cached and asset reads only with AssetSaveToCache; state-2
            // reads are never rewritten.
            if (file != null && ((AssetSaveToCache && state == 1) || state == 3)) {
                try {
                    String folder = FileUtils.getCachePath(MainActivity.mainActivity) + File.separator + MainActivity.mainActivity.assetRoot;
                    String filename = folder + File.separator + path;
                    File cacheFile = new File(filename);
                    // Rejects paths such as "../x" that would resolve outside the cache folder
                    // before anything is written.
                    if (isInsideFolder(folder, cacheFile)) {
                        FileUtils.writeFile(cacheFile, file);
                        // Recorded only after writeFile returns, so a failed write leaves the
                        // cache table unchanged.
                        VersionManager.single().updateVersion(state == 3, path);
                    } else {
                        Log.e(TAG, "写入文件报错" + path);
                    }

                } catch (Exception e) {
                    Log.e(TAG, "写入文件报错" + path);
                    e.printStackTrace();
                }
            }

            // Empty content is treated as a miss and left to WebView.
            if (file != null && file.length != 0) {

                ByteArrayInputStream fileStream = new ByteArrayInputStream(file);
                String mimeType = URLConnection.guessContentTypeFromName(path);
                // The MIME type is guessed from the file name and falls back to text/html when the
                // extension is not recognized.
                return new WebResourceResponse(mimeType != null ? mimeType : "text/html", "UTF-8", 200, "ok", responseHeaders, fileStream);
            }
        }
        return null;
    }

    /**
     * Reads the whole body into memory. Any exception, including an HTTP error status that makes
     * getInputStream throw, yields null, and the connection is disconnected in finally either way.
     */
    private byte[] loadRemoteAsset(String url){

        HttpURLConnection connection = null;
        try {
            ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
            connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setRequestProperty("Cache-control", "no-cache");
            InputStream inputStream = connection.getInputStream();
            byte[] buffer = new byte[512];
            int len = 0;
            while((len = inputStream.read(buffer)) != -1){
                outputStream.write(buffer, 0, len);
            }
            outputStream.close();
            inputStream.close();
            return outputStream.toByteArray();
        }catch (Exception e){
            e.printStackTrace();
            return null;
        }finally {
            if(connection != null){
                connection.disconnect();
            }
        }
    }

    /**
     * Compares canonical paths, which resolve "..", against the folder with a trailing separator,
     * so a sibling such as "root2" does not pass as inside "root"; any IOException counts as
     * outside.
     */
    private static boolean isInsideFolder(String folder, File file) {
        try {
            String base = new File(folder).getCanonicalPath();
            if (!base.endsWith(File.separator)) {
                base += File.separator;
            }
            return file.getCanonicalPath().startsWith(base);
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * Returns whatever was read before a failure, or an empty array when the path is outside the
     * folder or the file is missing.
     */
    private byte[] loadCacheAsset(String path) {
        String folder = FileUtils.getCachePath(MainActivity.mainActivity) + File.separator + MainActivity.mainActivity.assetRoot;
        String filename = folder + File.separator + path;
        ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
        if (isInsideFolder(folder, new File(filename)) && FileUtils.isFileExist(filename)) {
            try {
                File cacheFile = new File(filename);
                FileInputStream fileStream = new FileInputStream(cacheFile);
                byte[] buffer = new byte[512];
                int len = 0;
                while((len = fileStream.read(buffer)) != -1){
                    outputStream.write(buffer, 0, len);
                }
                fileStream.close();
            }catch (Exception e) {
                e.printStackTrace();
            }
        }

        return outputStream.toByteArray();
    }

    /**
     * Opens assetRoot/path from the APK and returns null if opening or reading throws.
     */
    private byte[] loadAssetsAsset(String path) {
        AssetManager am = MainActivity.mainActivity.getAssets();
        try  {
            InputStream istr = am.open(MainActivity.mainActivity.assetRoot + File.separator + path);

            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            byte[] b = new byte[1024];

            while (true) {
                int read =  istr.read(b);
                // With a non-empty buffer, read returns -1 only at end of stream, which ends the
                // loop.
                if(read > 0){
                    bos.write(b, 0, read);
                }
                else {
                    istr.close();
                    return bos.toByteArray();
                }
            }

        }catch (Exception e) {
            return null;
        }

    }
}
