/*
 * Checks AndroidPlugin's static helpers against the MainActivity that GameTest launches before
 * each test. Each test first bends Robolectric's simulated device, such as the default locale, the
 * storage state or what the package manager resolves. It then reads back what the plug-in
 * answered, broadcast or started through started(). Tests that start two Intents read them in
 * order, since started() takes one Intent off the queue per call.
 */
package com.ZallaVio.M2WarPlus;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Environment;
import android.plugin.AndroidPlugin;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.util.List;
import java.util.Locale;

public class AndroidPluginTest extends GameTest {
    @Test
    public void versionNameIsTheManifests() {
        // Passes only while the app's versionName is 1.0.
        assertEquals("1.0", AndroidPlugin.getVersionName());
    }

    @Test
    public void deviceLanguageIsTheWholeLocale() {
        Locale device = Locale.getDefault();
        try {
            // Plain Chinese with no country is expected to map to zh_TW, like Taiwan, and a locale
            // outside the Chinese and US English ones to "unknow".
            Object[][] cases = {{Locale.TAIWAN, "zh_TW"}, {Locale.CHINESE, "zh_TW"}, {Locale.CHINA, "zh_CN"},
                    {Locale.US, "en_US"}, {Locale.FRANCE, "unknow"}};
            for (Object[] c : cases) {
                Locale.setDefault((Locale) c[0]);
                assertEquals(c[1], AndroidPlugin.getDeviceLanguage());
            }
        } finally {
            // The default locale is JVM-wide, so it is restored even when an assertion fails, or
            // later tests would run in France.
            Locale.setDefault(device);
        }
    }

    @Test
    public void cameraIsAvailableWhenTheDeviceHasOne() {
        // The device starts with no camera; the second check after setting the feature shows the
        // answer is read on each call, not kept from the first.
        assertFalse(AndroidPlugin.isCameraAvailable());
        shadowOf(activity.getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA, true);
        assertTrue(AndroidPlugin.isCameraAvailable());
    }

    @Test
    public void albumPathIsDcimWhileStorageIsMounted() {
        // Unmounted storage must give null rather than a path; mounted, the path is the external
        // storage root plus /DCIM.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_UNMOUNTED);
        assertNull(AndroidPlugin.getAlbumPath());
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        assertEquals(Environment.getExternalStorageDirectory() + "/DCIM", AndroidPlugin.getAlbumPath());
    }

    @Test
    public void refreshSDCardAsksForAScanOfThePicturesFolder() {
        AndroidPlugin.refreshSDCard();
        List<Intent> sent = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents();
        // The last broadcast is the one refreshSDCard just sent; any sent earlier are ignored.
        Intent scan = sent.get(sent.size() - 1);
        assertEquals(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, scan.getAction());
        assertEquals(Uri.fromFile(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES)), scan.getData());
    }

    @Test
    public void openURLAddsHttpWhenTheUrlHasNoScheme() {
        AndroidPlugin.openURL("example.com/a");
        Intent view = started();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("http://example.com/a", view.getDataString());
        AndroidPlugin.openURL("https://example.com/b");
        assertEquals("https://example.com/b", started().getDataString());
    }

    @Test
    public void openMarketFallsBackToTheWebPage() {
        // Activity checks are off by default, so Robolectric records the market: Intent as started
        // even though no app handles it.
        AndroidPlugin.openMarket("com.ZallaVio.M2WarPlus");
        assertEquals("market://details?id=com.ZallaVio.M2WarPlus", started().getDataString());

        // no app takes market:, a browser takes the page
        Intent page = new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=com.ZallaVio.M2WarPlus"));
        // Once checkActivities is on, starting an Intent nothing resolves throws, so the market:
        // Intent fails and the plug-in must fall back to the http Play Store page, the only Intent
        // given a ResolveInfo here.
        shadowOf(activity.getPackageManager()).addResolveInfoForIntent(page, new ResolveInfo());
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        AndroidPlugin.openMarket("com.ZallaVio.M2WarPlus");
        assertEquals(page.getData(), started().getData());
    }

    @Test
    public void sendEmailAttachesThePictureWhenItExists() throws Exception {
        // The picture must exist on disk before sendEmail, since only an existing file is
        // attached; its content, empty here, doesn't matter.
        File picture = new File(activity.getCacheDir(), "shot.png");
        assertTrue(picture.createNewFile());
        AndroidPlugin.sendEmail("a@example.com", "Score", "<b>100</b> points", picture.getPath());
        Intent mail = started();
        assertEquals(Intent.ACTION_SEND, mail.getAction());
        assertArrayEquals(new String[] {"a@example.com"}, mail.getStringArrayExtra(Intent.EXTRA_EMAIL));
        assertEquals("Score", mail.getStringExtra(Intent.EXTRA_SUBJECT));
        // The body is given as HTML and comes back as text with the tags dropped: <b>100</b>
        // points becomes 100 points.
        assertEquals("100 points", mail.getCharSequenceExtra(Intent.EXTRA_TEXT).toString());
        assertEquals("image/png", mail.getType());
        assertEquals(Uri.fromFile(picture), mail.getParcelableExtra(Intent.EXTRA_STREAM));

        // a mail app takes a message of any type; with the picture gone it is plain text
        ComponentName mailApp = new ComponentName("com.example.mail", "com.example.mail.Compose");
        IntentFilter send = new IntentFilter(Intent.ACTION_SEND, "*/*");
        send.addCategory(Intent.CATEGORY_DEFAULT);
        shadowOf(activity.getPackageManager()).addActivityIfNotPresent(mailApp);
        shadowOf(activity.getPackageManager()).addIntentFilterForActivity(mailApp, send);
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        // A path to a file that doesn't exist must drop EXTRA_STREAM and switch the type to
        // text/plain.
        AndroidPlugin.sendEmail("a@example.com", "Score", "100", picture.getPath() + ".gone");
        mail = started();
        assertEquals("text/plain", mail.getType());
        assertFalse(mail.hasExtra(Intent.EXTRA_STREAM));
    }
}
