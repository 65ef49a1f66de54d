/*
 * Tests the hot update and the serving of the page's requests, against AppTestCase's server. The
 * remote version and manifest are read, a failed load offers a retry, and a listed file is
 * downloaded once into the cache under assetRoot and then served from there. Excluded, unlisted
 * and POST requests go to the WebView, and a path that leads out of the cache is not kept. Other
 * tests call VersionManager directly to pin its state values, its recording from many threads, and
 * how the cache manifest is written and checked at the next start.
 */
package com.obravex.drongo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import com.obravex.drongo.hotUpdate.HotUpdate;
import com.obravex.drongo.utils.FileUtils;

import org.junit.Test;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Collections;
import java.util.Set;

public class HotUpdateTest extends AppTestCase {

    /**
     * The file where the app caches a path: the activity's cache folder, then assetRoot, then the
     * manifest path.
     */
    private File cached(String path) {
        return new File(activity.getCacheDir(), activity.assetRoot + File.separator + path);
    }

    private static String read(File file) throws Exception {
        return new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
    }

    @Test
    public void hotUpdateReadsRemoteVersionAndManifestThenLoadsLoginUrl() {
        // a version ending in a newline and a blank row, as an editor may leave them
        files.put("/63001/version.txt", "2\n");
        // The empty row must be skipped without ending the manifest, since k2 after it is still
        // expected.
        files.put("/63001/manifest.txt", "manifest\nk1 res/a.json\n\nk2 main.js\n");
        launch();

        // remoteVersions maps each path to its entry, whose key is the manifest row's first
        // column.
        assertEquals(2, VersionManager.single().remoteVersion);
        assertEquals("k1", VersionManager.single().remoteVersions.get("res/a.json").key);
        assertEquals("k2", VersionManager.single().remoteVersions.get("main.js").key);
        assertEquals(base + "/index.php", shadowOf(activity.webView).getLastLoadedUrl());
    }

    @Test
    public void versionFailureShowsDialogWhoseOkRunsTheUpdateAgain() {
        // With version.txt gone the server answers 404, so the version load fails before any page
        // is loaded.
        files.remove("/63001/version.txt");
        start();
        waitFor(() -> showingDialog() != null);
        assertEquals("加载版本信息失败！", shadowOf(showingDialog()).getMessage());
        assertNull(shadowOf(activity.webView).getLastLoadedUrl());

        // The file is back before OK is pressed, so the update that OK starts again can succeed.
        files.put("/63001/version.txt", "2");
        click("确定");
        waitFor(() -> shadowOf(activity.webView).getLastLoadedUrl() != null);
        assertEquals(base + "/index.php", shadowOf(activity.webView).getLastLoadedUrl());
    }

    @Test
    public void remoteFileIsDownloadedCachedAndRecordedThenServedFromCache() throws Exception {
        launch();
        String url = base + "/63001/res/a.json";

        // The first request downloads the file, writes it under the cache and records the key, the
        // path and the remote version 2.
        assertEquals("{\"a\":1}", body(request(activity, "GET", url)));
        assertEquals("{\"a\":1}", read(cached("res/a.json")));
        assertTrue(VersionManager.single().cachedVersion().contains("k1 res/a.json 2\n"));

        // The second request is answered from the cache: the server saw that path only once.
        assertEquals("{\"a\":1}", body(request(activity, "GET", url)));
        assertEquals(1, Collections.frequency(requested, "/63001/res/a.json"));
    }

    @Test
    public void assetFileWhoseKeyMatchesIsServedFromAssets() throws Exception {
        launch();
        // the test's bundled package: abin/manifest.txt names res/b.json with key kb
        activity.assetRoot = "abin";
        files.put("/63001/manifest.txt", "manifest\nkb res/b.json\n");
        // Running the update again ends in exactly one reload of the WebView, which the wait
        // watches for.
        HotUpdate.single().update();
        waitFor(() -> shadowOf(activity.webView).getReloadInvocations() == 1);

        assertEquals("from assets", body(request(activity, "GET", base + "/63001/res/b.json")));
        // Served without asking the server.
        assertFalse(requested.contains("/63001/res/b.json"));
    }

    @Test
    public void excludedUnlistedAndPostRequestsAreLeftToTheWebView() {
        launch();

        // main.js is listed but not served, other.json is not listed, and a POST is never
        // intercepted, so each request returns null.
        assertNull(request(activity, "GET", base + "/63001/main.js"));
        assertNull(request(activity, "GET", base + "/63001/res/other.json"));
        assertNull(request(activity, "POST", base + "/63001/res/a.json"));
        // Nothing was cached, not even the assetRoot folder.
        assertFalse(cached("").exists());
        // The only three requests are the launch's own: the URL list, the version and the
        // manifest.
        assertEquals(3, requested.size());
    }

    @Test
    public void manifestPathLeadingOutsideTheCacheIsNeverWritten() {
        // Under the cache root the path resolves as assetRoot/res, then up two folders, to the
        // cache folder's own top level, outside assetRoot.
        files.put("/63001/manifest.txt", "manifest\nk9 res/../../evil.txt\n");
        files.put("/63001/res/../../evil.txt", "evil");
        launch();

        // %2F keeps the slashes inside one URL segment. The request log that follows shows that
        // the app fetched the manifest path itself.
        request(activity, "GET", base + "/63001/res/..%2F..%2Fevil.txt");
        assertTrue(requested.contains("/63001/res/../../evil.txt"));
        // The download happened, but neither the file nor a version row was kept.
        assertFalse(new File(activity.getCacheDir(), "evil.txt").exists());
        assertFalse(VersionManager.single().cachedVersion().contains("evil"));
    }

    @Test
    public void assetStateRules() {
        VersionManager versions = VersionManager.single();
        // Starts from empty maps, so only the rows added here count.
        versions.clear();
        assertEquals(-1, versions.getAssetState("a", false));
        versions.putVersion("a", "k1", 1, versions.assetVersions);
        versions.putVersion("a", "k0", 1, versions.cacheVersions);
        assertEquals(-1, versions.getAssetState("a", false));

        // Tracing the states: with asset and cache rows at version 1 the state is -1. With a
        // remote row at 2 that has the asset's key k1, it is 1, or 3 when the flag is true. It is
        // 2 once the cache also holds k1 at 2. A path that only the remote knows gives 3.
        versions.putVersion("a", "k1", 2, versions.remoteVersions);
        assertEquals(1, versions.getAssetState("a", false));
        assertEquals(3, versions.getAssetState("a", true));
        versions.putVersion("a", "k1", 2, versions.cacheVersions);
        assertEquals(2, versions.getAssetState("a", true));
        versions.putVersion("b", "k2", 2, versions.remoteVersions);
        assertEquals(3, versions.getAssetState("b", false));
    }

    @Test
    public void concurrentDownloadsAreAllRecorded() throws Exception {
        VersionManager versions = VersionManager.single();
        versions.clear();
        // 4000 paths are recorded from 8 threads at once, 500 each; every row must survive.
        for (int i = 0; i < 4000; i++) {
            versions.putVersion("f" + i, "k", 2, versions.remoteVersions);
        }
        Thread[] threads = new Thread[8];
        for (int t = 0; t < threads.length; t++) {
            int first = t * 500;
            threads[t] = new Thread(() -> {
                for (int i = first; i < first + 500; i++) {
                    versions.updateVersion(true, "f" + i);
                }
            });
            threads[t].start();
        }
        for (Thread thread : threads) {
            thread.join();
        }
        assertEquals(4000, versions.cacheVersions.size());
        // cachedVersion has one header line plus one line per path, hence 4001; split drops the
        // trailing empty string.
        assertEquals(4001, versions.cachedVersion().split("\n").length);
    }

    @Test
    public void save2LocalWritesTheCacheManifestThatTheNextStartReads() throws Exception {
        launch();
        request(activity, "GET", base + "/63001/res/a.json");
        // The row written gains the version 2 after its key and path.
        VersionManager.single().save2Local();
        assertEquals("manifest\nk1 res/a.json 2\n", read(cached("manifest.txt")));

        // A second launch builds a new activity that reads the saved manifest, so the file is
        // served from the cache and is still fetched only once.
        launch();
        assertEquals(2, VersionManager.single().cacheVersions.get("res/a.json").version);
        assertEquals("{\"a\":1}", body(request(activity, "GET", base + "/63001/res/a.json")));
        assertEquals(1, Collections.frequency(requested, "/63001/res/a.json"));
    }

    @Test
    public void invalidCacheManifestIsDeleted() throws Exception {
        File manifest = new File(org.robolectric.RuntimeEnvironment.getApplication().getCacheDir(), "bin/manifest.txt");
        // The first line is not the manifest header, so the whole file is rejected and deleted.
        FileUtils.writeFile(manifest, "list\nk1 res/a.json 2\n".getBytes());
        launch();
        assertFalse(manifest.exists());
        assertTrue(VersionManager.single().cacheVersions.isEmpty());

        // The middle row has no version. The file is deleted; the row before it is kept and the
        // row after it is not, so reading stops at the bad row.
        FileUtils.writeFile(manifest, "manifest\nk1 res/a.json 2\nk2 res/b.json\nk3 res/c.json 2\n".getBytes());
        launch();
        assertFalse(manifest.exists());
        assertEquals(Set.of("res/a.json"), VersionManager.single().cacheVersions.keySet());
    }
}
