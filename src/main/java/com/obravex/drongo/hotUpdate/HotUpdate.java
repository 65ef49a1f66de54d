/*
 * Builds VersionManager's tables at startup and fetches the server's version.txt and manifest.txt
 * to fill the remote table. update() runs the local steps in order (clear, asset version, asset
 * manifest, cached manifest) and then starts an asynchronous download of version.txt.
 * simpleCallBackHandler receives that result on the main thread, records remoteVersion and
 * requests manifest.txt; the second callback parses the manifest and notifies updatedCallBack.
 * Manifest lines are "key path" in the asset and remote files and "key path version" in the cache
 * file, each after a first line containing "manifest".
 */
package com.obravex.drongo.hotUpdate;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.res.AssetManager;
import android.util.Log;

import com.obravex.drongo.MainActivity;
import com.obravex.drongo.VersionManager;
import com.obravex.drongo.utils.FileUtils;
import com.obravex.drongo.utils.SimpleCallBack;
import com.obravex.drongo.utils.SimpleCallBackData;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

public class HotUpdate implements SimpleCallBack {

    /**
     * Receives one "complete" notification after the remote manifest step, whether or not that
     * file loaded.
     */
    public SimpleCallBack updatedCallBack;
    private static final String TAG = "HotUpdate";

    private static class HotUpdateClassInstance {
        private static final HotUpdate instance = new HotUpdate();
    }
    public static HotUpdate single() {
        return HotUpdateClassInstance.instance;
    }

    private HotUpdate(){
    }

    /**
     * clear must run first because it resets cacheVersionStr to the header line that
     * InitLocalManifest's putVersion calls append to. assetVersion must be set before
     * InitAssetVersion because every asset entry is stamped with it.
     */
    public void update() {
        // 清理上次版本信息
        VersionManager.single().clear();
        // 拿到assets资源包版本号
        VersionManager.single().assetVersion = getAssetVersion();
        // 初始化asset版本信息
        InitAssetVersion();
        // 初始化本地缓存版本信息
        InitLocalManifest();
        // 加载远程version文件
        Log.d(TAG, "加载远程version.txt文件");
        RemoteTxtAssetLoader loader = new RemoteTxtAssetLoader();
        loader.loadCallBack = this;
        // The random query value makes each request URL unique, so no HTTP cache returns an old
        // version.txt.
        String versionFilePath = MainActivity.mainActivity.remotePath + File.separator + "version.txt?random=" + Math.random();
        loader.load("version", versionFilePath);
    }

    // 远程加载Asset回调
    @Override
    public void simpleCallBackHandler(Object response) {

        // Both requests return here with the key that was passed to load ("version" or
        // "manifest"), and with null data on failure.
        RemoteCallBackData callBackData = (RemoteCallBackData) ((SimpleCallBackData) response).data;


        if (callBackData.key == "version") {
            if (callBackData.data == null) {
                Log.w(TAG, "远程version.txt加载失败!");
                VersionManager.single().remoteVersion = -1;
                // On failure a dialog is shown, and its confirm button reruns update() from
                // clear(); no completion callback is sent on this path.
                AlertDialog.Builder builder = new AlertDialog.Builder(MainActivity.mainActivity);
                builder.setTitle("温馨提示").setMessage("加载版本信息失败！");
                builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        HotUpdate.this.update();
                    }
                });
                builder.setNegativeButton("取消", null);
                builder.show();
                return;
            }

            Log.w(TAG, "远程version.txt加载成功!");
            // Must be set before the manifest request, since InitRemoteVersion stamps every remote
            // entry with this number.
            VersionManager.single().remoteVersion = Integer.parseInt(callBackData.data.toString().trim());

            Log.d(TAG, "加载远程manifest.txt文件");
            RemoteTxtAssetLoader loader = new RemoteTxtAssetLoader();
            loader.loadCallBack = this;
            String path = MainActivity.mainActivity.remotePath + File.separator + "manifest.txt?random=" + Math.random();
            loader.load("manifest", path);

        }else if (callBackData.key == "manifest") {

            if (callBackData.data != null) {
                InitRemoteVersion(callBackData.data.toString());
                Log.d(TAG, "远程manifest文件解析完成");
            }else {
                Log.w(TAG, "远程manifest.txt加载失败!" );
            }

            // Called even when the manifest failed. The remote table is then empty, so
            // getAssetState returns -1 for every path and WebView loads everything itself.
            updateComplete();

        }

    }

    // 初始化asset中的版本信息
    private void InitAssetVersion(){
        // Reads assetRoot/manifest.txt from the APK; a missing file leaves the asset table empty.
        AssetManager am = MainActivity.mainActivity.getAssets();
        try {

            InputStream istr = am.open(MainActivity.mainActivity.assetRoot + File.separator + "manifest.txt");
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            byte[] b = new byte[1024];
            while (true) {
                int read =  istr.read(b);
                if(read > 0){
                    bos.write(b, 0, read);
                }
                else {
                    break;
                }
            }
            istr.close();
            byte[] data = bos.toByteArray();
            String files = new String(data,"UTF-8");
            String[] fileRows = files.split("\n");

            for (int i = 0; i < fileRows.length; i++) {
                String row = fileRows[i];
                // A first row without "manifest" stops parsing, so nothing is loaded from such a
                // file.
                if (i == 0){
                    if (row.indexOf("manifest") >= 0) {
                        continue;
                    }else {
                        break;
                    }
                }

                // Columns are split on any whitespace, key first and path second; e.g. "k1
                // js/app.js" stores path js/app.js with key k1 and the package number from
                // assetVersion.
                String[] cols = row.split("\\s+");
                // Blank or one-column rows, such as a trailing empty line, are skipped.
                if (cols.length < 2) {
                    continue;
                }
                VersionManager.single().putVersion(cols[1], cols[0], VersionManager.single().assetVersion, VersionManager.single().assetVersions);
            }
        }catch (Exception e) {
            Log.w(TAG, "assets文件夹下manifest.txt文件不存在!");
        }
    }

    // 初始化本地的缓存版本信息
    private void InitLocalManifest(){

        // The same file that VersionManager.save2Local writes.
        String filename = FileUtils.getCachePath(MainActivity.mainActivity) + File.separator + MainActivity.mainActivity.assetRoot + File.separator + "manifest.txt";
        File manifest = new File(filename);
        if (!manifest.exists() || !manifest.isFile()) {
            Log.w(TAG, "本地未找到manifest.txt文件!");
            return;
        }

        try{
            InputStream istr = new FileInputStream(manifest);
            InputStreamReader isr = new InputStreamReader(istr);
            BufferedReader br = new BufferedReader(isr);

            boolean isFirstRow = true;
            String rowContent;
            while ((rowContent = br.readLine()) != null){
                if(isFirstRow) {
                    // A file without the header is deleted, so the next run starts with an empty
                    // cache table.
                    if (rowContent.indexOf("manifest") < 0){
                        Log.w(TAG, "本地manifest.txt文件内容不合法!");
                        istr.close();
                        manifest.delete();
                        return;
                    }
                    isFirstRow = false;
                    continue;
                }

                // 解析manifest.txt数据结构
                if (rowContent.length() == 0){
                    continue;
                }

                String[] cols = rowContent.split("\\s+");
                // A row with two or fewer columns invalidates the whole file: it is deleted and
                // parsing stops, though entries read before that row stay in the cache table.
                if (cols.length <= 2) {
                    istr.close();
                    manifest.delete();
                    return;
                }

                // The third column is the entry's own version, e.g. "k1 js/app.js 7" stores
                // version 7.
                int version = Integer.parseInt(cols[2]);
                VersionManager.single().putVersion(cols[1], cols[0], version, VersionManager.single().cacheVersions);
            }

            istr.close();

        }catch (FileNotFoundException e) {
            Log.w(TAG, "本地manifest.txt文件读取失败!");
            e.printStackTrace();
        }catch (IOException e) {
            Log.w(TAG, "本地manifest.txt文件读取失败!");
            e.printStackTrace();
            return;
        }
    }

    // 初始化远程的版本信息
    private void InitRemoteVersion(String content){
        // A bad header leaves the remote table empty. Otherwise rows follow the asset manifest
        // format and are stamped with remoteVersion.
        String[] fileRows = content.split("\\n");

        for (int i = 0; i < fileRows.length; i++) {
            String row = fileRows[i];
            if (i == 0){
                if (row.indexOf("manifest") < 0) {
                    Log.e(TAG, "manifest文件格式非法！");
                    break;
                }
                continue;
            }

            String[] cols = row.split("\\s+");
            if (cols.length < 2) {
                continue;
            }
            VersionManager.single().putVersion(cols[1], cols[0], VersionManager.single().remoteVersion, VersionManager.single().remoteVersions);
        }
    }

    private void updateComplete() {

        if (updatedCallBack != null) {
            // The data carries the key "success" and the literal 1.0F.
            updatedCallBack.simpleCallBackHandler(new SimpleCallBackData("complete", new RemoteCallBackData("success", 1.0F)));
        }

    }

    private int getAssetVersion() {
        AssetManager am = MainActivity.mainActivity.getAssets();
        String version;
        try  {
            // Only the first line of the packaged version.txt is parsed; a missing file gives -1,
            // which the asset entries then carry.
            InputStream istr = am.open(MainActivity.mainActivity.assetRoot + File.separator + "version.txt");
            InputStreamReader isr = new InputStreamReader(istr);
            BufferedReader br = new BufferedReader(isr);
            version = br.readLine();
            istr.close();
        }catch (Exception e) {
            Log.w(TAG, "assets文件夹下version.txt文件不存在!");
            return -1;
        }
        return Integer.parseInt(version);
    }

    private int getCacheVersion() {
        String filename = FileUtils.getCachePath(MainActivity.mainActivity) + File.separator + MainActivity.mainActivity.assetRoot + File.separator + "version.txt";
        File versionFile = new File(filename);
        if (!versionFile.exists() || !versionFile.isFile()) {
            return -1;
        }
        try{
            InputStream instream = new FileInputStream(versionFile);
            InputStreamReader inputStreamReader = new InputStreamReader(instream);
            BufferedReader bf = new BufferedReader(inputStreamReader);

            String text = "";
            String line;
            while ((line = bf.readLine()) != null) {
                text += line + "\n";
            }
            instream.close();
        }catch (FileNotFoundException e) {
            e.printStackTrace();
        }catch (IOException e) {
            e.printStackTrace();
            return -1;
        }
        return -1;
    }
}
