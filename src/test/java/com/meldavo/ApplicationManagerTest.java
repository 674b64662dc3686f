/*
 * Checks how ApplicationManager reads app_config.json from the assets: once from the test app's
 * own asset, and once from a package built on the fly whose config has no api_key. The second test
 * wraps the application context and overrides getAssets, so the manager reads only the given JSON.
 * After each test the app's singletons are dropped, so no state carries over to the next test.
 */
package com.meldavo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.Context;
import android.content.ContextWrapper;
import android.content.res.ApkAssets;
import android.content.res.AssetManager;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

@RunWith(RobolectricTestRunner.class)
public class ApplicationManagerTest {

    @After
    public void reset() throws Exception {
        TestEvents.reset();
    }

    @Test
    public void readsTheAppConfigAsset() {
        ApplicationManager manager = new ApplicationManager(RuntimeEnvironment.getApplication());

        assertEquals("meldavo-demo", manager.getApiKey());
        assertEquals("http://127.0.0.1:8765", manager.getServerUrl());
        assertEquals("Default", manager.getFontStyle());
        assertEquals("none", manager.getPushServiceProvider());
        // The test app's config gives no flurry_key, so this getter yields null.
        assertNull(manager.getFlurryKey());
    }

    @Test
    public void configWithoutApiKeyLeavesEveryFieldNull() throws Exception {
        // Every key the first test reads is present except api_key, yet all four asserted getters
        // return null, so a missing api_key also clears the fields that are given;
        // push_service_provider is not asserted.
        final AssetManager assets = assetsWithConfig("{\"server_url\":\"http://127.0.0.1:1\",\"font_style\":\"Default\","
                + "\"push_service_provider\":\"none\",\"flurry_key\":\"f\"}");
        Context context = new ContextWrapper(RuntimeEnvironment.getApplication()) {
            @Override
            public AssetManager getAssets() {
                return assets;
            }
        };

        ApplicationManager manager = new ApplicationManager(context);

        assertNull(manager.getApiKey());
        assertNull(manager.getServerUrl());
        assertNull(manager.getFontStyle());
        assertNull(manager.getFlurryKey());
    }

    /** An AssetManager over a package holding only the given app_config.json. */
    private static AssetManager assetsWithConfig(String json) throws Exception {
        // ApkAssets loads from a file path, so the package is written as a temporary zip holding
        // the asset under assets/, the layout of an APK.
        File apk = File.createTempFile("config", ".apk");
        try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(apk))) {
            zip.putNextEntry(new ZipEntry("assets/app_config.json"));
            zip.write(json.getBytes("UTF-8"));
            zip.closeEntry();
        }
        return new AssetManager.Builder().addApkAssets(ApkAssets.loadFromPath(apk.getPath())).build();
    }
}
