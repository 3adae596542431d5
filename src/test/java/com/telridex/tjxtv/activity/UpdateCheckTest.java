/*
 * Launches MainActivity against mocked checkVersion answers and follows the update check to each
 * outcome: collection starting, an offer dialog, a download with a progress dialog, and an install
 * intent. offer sets up a newer version and its APK on the mock server, launches the screen and
 * returns the offer dialog. signApk has to run before the download, because the signatures it sets
 * in the package manager decide whether the file goes to the installer or is deleted. The activity
 * field holds the screen that offer launched, for the checks made afterwards.
 */
package com.telridex.tjxtv.activity;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.os.Environment;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.TextView;

import com.telridex.tjxtv.TestHost;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.SocketPolicy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * checkUpdate: collection starts without a newer version; a newer one is offered, downloaded and
 * handed to the installer only when signed like this app.
 */
@RunWith(RobolectricTestRunner.class)
public class UpdateCheckTest {
    /**
     * The package name is used both for this app's package info and as the name of the downloaded
     * file.
     */
    private static final String PACKAGE = "com.telridex.tjxtv";

    @Before
    public void setUp() {
        TestHost.reset();
    }

    @After
    public void tearDown() {
        TestHost.finish();
    }

    private MainActivity activity;

    private AlertDialog offer(boolean force) {
        // Version 2 is newer than the version 1 the app sends, and the url points back at
        // update.apk on the mock server.
        TestHost.answer("api/tt/app/checkVersion", "{\"lastVersionCode\":2,\"description\":\"修复问题\","
                + "\"url\":\"" + TestHost.url("/update.apk") + "\",\"force\":" + force + "}");
        TestHost.answerRaw("update.apk", new MockResponse().setBody("apk bytes"));
        activity = TestHost.launch();
        // The dialog appears only after the answer arrives, so the test polls for it.
        TestHost.waitFor(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("修复问题", ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        return dialog;
    }

    /** Says how the APK at the download path is signed, and how this app is. */
    private static File signApk(String apkSignature) {
        PackageManager pm = RuntimeEnvironment.getApplication().getPackageManager();
        // This app gets the signature 0a0b, and the archive at the download path gets the one
        // passed in, so 0a0b matches and any other value, such as 0c0d, does not.
        shadowOf(pm).getInternalMutablePackageInfo(PACKAGE).signatures = new Signature[]{new Signature("0a0b")};
        // The expected download path is the app's Downloads directory under external files, with
        // the file named after the package.
        File apk = new File(RuntimeEnvironment.getApplication().getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS), PACKAGE + ".apk");
        PackageInfo archive = new PackageInfo();
        archive.packageName = PACKAGE;
        archive.signatures = new Signature[]{new Signature(apkSignature)};
        shadowOf(pm).setPackageArchiveInfo(apk.getPath(), archive);
        return apk;
    }

    @Test
    public void withoutANewerVersionCollectionStarts() {
        MainActivity activity = TestHost.launch();
        TestHost.waitFor(() -> TestHost.collecting(activity));
        // The request sends the current version and platform tv as a form body; no dialog follows,
        // since this test sets no newer version.
        assertEquals("version=1&platform=tv", TestHost.bodies("api/tt/app/checkVersion").get(0));
        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void aNetworkErrorToastsAndStartsCollection() {
        // The connection is dropped after the request, so the check ends in a network error.
        TestHost.answerRaw("api/tt/app/checkVersion", new MockResponse().setSocketPolicy(SocketPolicy.DISCONNECT_AFTER_REQUEST));
        MainActivity activity = TestHost.launch();
        TestHost.waitFor(() -> TestHost.collecting(activity));
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("请打开网络"));
    }

    @Test
    public void anAnswerThatIsNotTheServersJsonStartsCollection() {
        // An HTML body in place of the expected JSON still lets collection start.
        TestHost.answerRaw("api/tt/app/checkVersion", new MockResponse().setBody("<html>busy</html>"));
        MainActivity activity = TestHost.launch();
        TestHost.waitFor(() -> TestHost.collecting(activity));
    }

    @Test
    public void okDownloadsAnApkSignedLikeThisAppAndHandsItToTheInstaller() {
        File apk = signApk("0a0b");
        AlertDialog dialog = offer(false);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The test polls until a started activity has been recorded.
        TestHost.waitFor(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
        Intent install = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        // The intent points at the downloaded file with the APK MIME type, and the file is kept.
        assertEquals(apk.getPath(), install.getData().getPath());
        assertTrue(apk.exists());
        boolean progressShown = false;
        for (Dialog shown : ShadowDialog.getShownDialogs()) {
            progressShown |= shown instanceof ProgressDialog;
        }
        assertTrue(progressShown);
        // While the update goes to the installer, the screen does not start collecting.
        assertFalse(TestHost.collecting(activity));
    }

    @Test
    public void anApkSignedOtherwiseIsDeletedAndCollectionStarts() {
        File apk = signApk("0c0d");
        AlertDialog dialog = offer(false);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // With a signature that does not match, the file is removed and collection starts instead.
        TestHost.waitFor(() -> TestHost.collecting(activity));
        assertFalse(apk.exists());
    }

    @Test
    public void aForcedUpdateHasNoCancelAndCancelStartsCollection() {
        // A forced offer hides its cancel button; the screen is then finished so that a non-forced
        // offer can be launched on a fresh one.
        assertEquals(View.GONE, offer(true).getButton(DialogInterface.BUTTON_NEGATIVE).getVisibility());
        TestHost.finish();

        AlertDialog dialog = offer(false);
        // Cancel is expected to toast its message and let collection start.
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        TestHost.waitFor(() -> TestHost.collecting(activity));
        assertEquals("取消了", ShadowToast.getTextOfLatestToast());
    }
}
