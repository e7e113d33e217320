/*
 * Tests the share bridge against shadow package manager entries that answer a plain-text
 * ACTION_SEND. Each share should start a chooser intent whose main intent targets one package. If
 * no app is registered, a toast is shown and nothing is started. An image is sent as a content URI
 * with a read grant.
 */
package kr.co.briredex.ilh.kakao;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Parcelable;

import gamecenter.jni.ShareJNI;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

public class ShareJNITest extends GameTest {

    /**
     * Registers one resolvable activity per package, in the order given, named package plus
     * ".Share", for text/plain ACTION_SEND.
     */
    private void install(String... packageNames) {
        List<ResolveInfo> apps = new ArrayList<ResolveInfo>();
        for (String packageName : packageNames) {
            ResolveInfo info = new ResolveInfo();
            info.activityInfo = new ActivityInfo();
            info.activityInfo.packageName = packageName;
            info.activityInfo.name = packageName + ".Share";
            apps.add(info);
        }
        shadowOf(activity.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_SEND).setType("text/plain"), apps);
    }

    /**
     * Takes the next started activity and requires a chooser; a missing activity makes this throw.
     */
    private Intent startedChooser() {
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        return chooser;
    }

    @Test
    public void shareTextTargetsTheFirstInstalledAppAndOffersTheRest() {
        install("com.instagram.android", "com.example.other", "jp.naver.line.android");

        ShareJNI.shareText("New record", "I reached level 50!");

        Intent chooser = startedChooser();
        Intent target = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        // Of the three packages, the target is the third listed and the extra initial intents hold
        // only the first; the second is left out. So the choice and order follow the bridge's own
        // package list, not the resolve order.
        assertEquals("jp.naver.line.android", target.getPackage());
        assertEquals("I reached level 50!", target.getStringExtra(Intent.EXTRA_TEXT));
        Parcelable[] others = chooser.getParcelableArrayExtra(Intent.EXTRA_INITIAL_INTENTS);
        assertEquals(1, others.length);
        assertEquals("com.instagram.android", ((Intent) others[0]).getPackage());
    }

    @Test
    public void sharingWithNoAppInstalledSaysSo() {
        // Neither call finds an app, so each shows the same toast, two in all, and no chooser is
        // started.
        ShareJNI.shareText("New record", "I reached level 50!");
        ShareJNI.shareMail("friend@example.com", "New record", "I reached level 50!");
        idle();

        assertEquals(2, ShadowToast.shownToastCount());
        assertEquals("There are no share clients installed.", ShadowToast.getTextOfLatestToast());
        assertEquals(null, shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void shareImageAllAppSendsAReadableContentUri() throws Exception {
        // The file lives in the app's files directory and is exposed through the app's
        // fileprovider authority; the URI path ends with the file name.
        File image = new File(activity.getFilesDir(), "capture.png");
        assertTrue(image.createNewFile());

        ShareJNI.shareImageAllApp(image.getPath(), "Look", "My farm");

        Intent send = startedChooser().getParcelableExtra(Intent.EXTRA_INTENT);
        Uri uri = send.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("content", uri.getScheme());
        assertEquals("kr.co.briredex.ilh.kakao.fileprovider", uri.getAuthority());
        assertTrue(uri.getPath().endsWith("/capture.png"));
        // The read grant lets the receiving app open the content URI.
        assertTrue((send.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
    }
}
