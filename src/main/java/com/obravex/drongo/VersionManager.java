/*
 * Keeps three path-keyed version tables for web assets (entries packaged in the APK, entries
 * already written to the app cache directory, and entries from the server manifest) and compares
 * them to choose where each request is served from. A loader fills the tables through putVersion
 * after clear(). getAssetState then answers per path, and updateVersion copies an asset or remote
 * entry into the cache table once the file is written. The cache table is mirrored as manifest
 * text in cacheVersionStr, which save2Local writes to disk. All public methods lock on the single
 * instance.
 */
package com.obravex.drongo;

import android.util.Log;

import com.obravex.drongo.utils.FileUtils;

import java.io.File;
import java.util.HashMap;
import java.util.Timer;
import java.util.TimerTask;

public class VersionManager {
    public HashMap<String, VersionInfo> assetVersions = new HashMap<>();
    public HashMap<String, VersionInfo> cacheVersions = new HashMap<>();
    /**
     * Text form of cacheVersions, with one "key path version" line per entry under a "manifest"
     * header line; it stays null until clear() runs.
     */
    private String cacheVersionStr = null;
    public HashMap<String, VersionInfo> remoteVersions = new HashMap<>();
    public int assetVersion;
    public int remoteVersion;

    /**
     * Set by updateVersion and read by the timer thread without taking the lock, hence volatile.
     */
    private volatile boolean needSave2Local = false;

    private Timer timer = new Timer();
    private TimerTask timerTask = new TimerTask() {
        @Override
        public void run() {
            if (VersionManager.this.needSave2Local) {
                VersionManager.this.save2Local();
            }
        }
    };

    private static class VersionManagerClassInstance {
        private static final VersionManager instance = new VersionManager();
    }
    public static VersionManager single() {
        return VersionManagerClassInstance.instance;
    }

    private VersionManager() {
        // Schedules a single run of timerTask 120000 ms (2 minutes) after construction.
        timer.schedule(timerTask, 1000 * 60 * 2);
    }

    public synchronized void clear(){
        this.remoteVersion = -1;
        this.assetVersion = -1;
        // Starts with the header line that readers of the saved file check for in the first row.
        this.cacheVersionStr = "manifest\n";
        this.assetVersions.clear();
        this.cacheVersions.clear();
        this.remoteVersions.clear();
    }

    public synchronized String cachedVersion(){
        return this.cacheVersionStr;
    }

    public synchronized void putVersion(String path, String key, int version, HashMap<String, VersionInfo> versions) {

        // Only the cache table is mirrored in the text; the check compares the map by identity
        // with the field.
        if (versions == this.cacheVersions) {
            cacheVersionStr += key + " " + path + " " + version + "\n";
        }

        // Reuses an existing entry, so a duplicate path overwrites key and version instead of
        // adding a second map entry, although a second text line is still appended.
        VersionInfo info = versions.get(path);
        if (info == null) {
            info = new VersionInfo();
        }
        info.path = path;
        info.key = key;
        info.version = version;
        versions.put(path, info);
    }

    public synchronized void updateVersion(boolean isRemote, String path) {

        // The source entry must exist for path; callers pass only paths whose getAssetState result
        // guarantees a remote entry (state 3) or an asset entry (state 1).
        VersionInfo cache = this.cacheVersions.get(path);
        VersionInfo info = isRemote ? this.remoteVersions.get(path) : this.assetVersions.get(path);
        if (cache == null) {
            cache = new VersionInfo();
            cache.path = info.path;
            cache.key = info.key;
            cache.version = info.version;

            cacheVersionStr += info.key + " " + path + " " + info.version + "\n";

            this.cacheVersions.put(path, cache);
        }else {
            if (cache.key.equals(info.key) && cache.version == info.version) {
                return;
            }
            // Rewrites the old line in place, e.g. "k1 img/a.png 5" becomes "k2 img/a.png 7" when
            // the source entry has key k2 and version 7.
            cacheVersionStr = cacheVersionStr.replace(cache.key + " " + path + " " + cache.version, info.key + " " + path + " " + info.version);
            cache.path = info.path;
            cache.key = info.key;
            cache.version = info.version;
        }

        this.needSave2Local = true;
    }

    public synchronized void save2Local() {
        try {
            FileUtils.writeFile(
                    new File(FileUtils.getCachePath(MainActivity.mainActivity) + File.separator + MainActivity.mainActivity.assetRoot + File.separator + "manifest.txt"),
                    this.cacheVersionStr.getBytes());
        } catch (Exception e) {
            Log.e("VersionManager", "写入版本信息失败！");
        }

        // Cleared even when the write failed, so this flag does not trigger another attempt.
        this.needSave2Local = false;
    }

    /**
     * Returns -1 when the path has no remote entry, 1 to serve from APK assets, 2 to serve from
     * the cache directory, and 3 to fetch from the server; only key strings are compared, never
     * version numbers. saveToCache decides whether the cache or the asset entry is compared first,
     * e.g. remote "a1", cache "b2", asset "a1" gives 3 with saveToCache true but 1 with false.
     */
    public synchronized int getAssetState(String path, boolean saveToCache) {

        if (remoteVersions.size() == 0 && cacheVersions.size() == 0 && assetVersions.size() == 0) {
            return -1;
        }

        VersionInfo remote = remoteVersions.get(path);
        VersionInfo cache = cacheVersions.get(path);
        VersionInfo asset = assetVersions.get(path);
        if (remote == null && cache == null && asset == null) {
            return -1;
        }

        if (remote != null) {
            if (saveToCache) {
                if (cache != null) {
                    return remote.key.equals(cache.key) ? 2 : 3;
                }else if (asset != null) {
                    return remote.key.equals(asset.key) ? 1 : 3;
                }
            }else {
                if (asset != null) {
                    return remote.key.equals(asset.key) ? 1 : 3;
                }else if (cache != null) {
                    return remote.key.equals(cache.key) ? 2 : 3;
                }
            }
            // Reached when the path appears only in the remote table, so it must be downloaded.
            return 3;
        }

        return -1;
    }
}
