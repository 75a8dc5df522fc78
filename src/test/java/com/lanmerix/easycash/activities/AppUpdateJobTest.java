/*
 * Checks the in-app update path against BackendStandIn. A published release makes the splash
 * screen start the update screen. The update button then queues one DownloadManager request for
 * the APK under the backend base URL. The test does DownloadManager's work itself: it fetches that
 * URL into the request's destination and checks that the file holds the release's metadata. It
 * then broadcasts download-complete for id 0. Finally it expects a view intent for the package
 * installer on a content URI from the app's FileProvider. The backend starts and stops inside the
 * test, so there are no setup or teardown methods.
 */
package com.lanmerix.easycash.activities;

import static com.lanmerix.easycash.IntegrationsTestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;

import androidx.preference.PreferenceManager;

import com.lanmerix.easycash.R;
import com.lanmerix.standin.BackendStandIn;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDownloadManager;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.util.zip.ZipFile;

/**
 * A newer release published on the backend leads from the splash screen to the update screen,
 * whose update button hands the APK's address to DownloadManager, which fetches the file from the
 * backend's release address without auth; when it has downloaded, the installer
 * opens on it through the app's FileProvider.
 */
@RunWith(RobolectricTestRunner.class)
public class AppUpdateJobTest {

    @Test
    public void newerReleaseIsDownloadedAndInstalled() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        BackendStandIn backend = BackendStandIn.start();
        try {
            // Only the version name 2.1.0 from these arguments is checked later, in the download
            // address and the file name.
            backend.publishRelease(11271306, "2.1.0", "Faster receipts", false);
            // The splash screen reaches the backend through this preference, so it is written
            // before the activity is built.
            PreferenceManager.getDefaultSharedPreferences(context).edit()
                    .putString("backend_base_url", backend.baseUrl()).commit();

            SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
            // The release check completes asynchronously, so the looper is polled until an
            // activity start is queued.
            waitUntil("the update screen", () -> shadowOf(splash).peekNextStartedActivity() != null);
            Intent toUpdate = shadowOf(splash).getNextStartedActivity();
            assertEquals(UpdateActivity.class.getName(), toUpdate.getComponent().getClassName());

            // The update screen is built from the splash screen's own intent, so it gets whatever
            // release details that intent carries.
            UpdateActivity update = Robolectric.buildActivity(UpdateActivity.class, toUpdate).setup().get();
            update.findViewById(R.id.btn_update).performClick();

            DownloadManager dm = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
            ShadowDownloadManager shadowDm = shadowOf(dm);
            // A single tap queues exactly one download, at the release address derived from the
            // version.
            assertEquals(1, shadowDm.getRequestCount());
            assertEquals(backend.baseUrl() + "app/releases/2.1.0.apk",
                    shadowOf(shadowDm.getRequest(0)).getUri().toString());

            // The test plays DownloadManager (first id 0 in Robolectric): it fetches the address
            // from the release server into the request's destination and says so.
            File apk = new File(context.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS), "EasyCash_v2.1.0.apk");
            assertEquals(apk.getPath(), shadowOf(shadowDm.getRequest(0)).getDestination().getPath());
            // Robolectric does not download anything, so the test copies the served bytes to the
            // exact path the request named.
            try (InputStream in = new URL(shadowOf(shadowDm.getRequest(0)).getUri().toString()).openStream()) {
                Files.copy(in, apk.toPath());
            }
            try (ZipFile zip = new ZipFile(apk)) {
                // The served APK is a zip whose release.json names 2.1.0, which shows the file on
                // disk is the published release.
                assertTrue(new String(zip.getInputStream(zip.getEntry("release.json")).readAllBytes()).contains("\"versionName\":\"2.1.0\""));
            }
            // Id 0 matches the first request Robolectric enqueued, so the update screen treats the
            // broadcast as its own download ending.
            context.sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE)
                    .putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, 0L));
            waitUntil("the installer", () -> shadowOf(update).peekNextStartedActivity() != null);
            Intent install = shadowOf(update).getNextStartedActivity();
            assertEquals(Intent.ACTION_VIEW, install.getAction());
            assertEquals("application/vnd.android.package-archive", install.getType());
            // The installer must get a URI under the provider's authority, not a file path, ending
            // in the downloaded file's name.
            assertTrue(install.getData().toString(), install.getData().toString()
                    .startsWith("content://com.lanmerix.easycash.provider/") && install.getData().toString().endsWith("EasyCash_v2.1.0.apk"));
            // Shows that the splash screen's check read update-info.json from the backend.
            assertTrue(backend.requests().contains("GET app/releases/update-info.json"));
        } finally {
            backend.stop();
        }
    }
}
