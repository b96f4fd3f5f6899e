/*
 * Runs a local HttpServer on the fixed port 18080. It answers the version-file path with
 * m_VersionFile and the APK path with fixed bytes, and then the login screen is built so it runs
 * its update check. The version file's first line is a versionCode and its second line is the APK
 * address. A code one above the installed one must bring up an offer whose positive button
 * downloads the APK and starts an ACTION_VIEW intent for the installer. An equal code must bring
 * up no dialog.
 */
package com.prinera.alarm921_2.helpers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.prinera.alarm921_2.ui.login.LoginActivity;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/** The login screen offers an update only when the version file names a newer versionCode. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)   // the login screen's marquee needs real font metrics
public class UpdateOfferTest {
    // the shipped update address (string app_version) is http://127.0.0.1:18080/alarm921_2/version.txt
    private static final byte[] APK = "not really an apk".getBytes();
    /**
     * Created for each test in serve and stopped in stop, so the fixed port is free again for the
     * next test.
     */
    private HttpServer m_Server;
    /**
     * Volatile because the server's handler thread reads it, while the test thread sets it before
     * building the screen.
     */
    private volatile String m_VersionFile;
    /**
     * Counted down once the version file has been served, so the no-offer test knows the check
     * happened before it concludes that no dialog appeared.
     */
    private final CountDownLatch m_Asked = new CountDownLatch(1);

    @Before
    public void serve() throws Exception {
        m_Server = HttpServer.create(new InetSocketAddress("127.0.0.1", 18080), 0);
        m_Server.createContext("/alarm921_2/version.txt", ex -> {
            // The count-down comes after the reply, so the body has been written before the
            // waiting test continues.
            reply(ex, m_VersionFile.getBytes("utf-8"));
            m_Asked.countDown();
        });
        m_Server.createContext("/alarm921_2/app.apk", ex -> reply(ex, APK));
        m_Server.start();
    }

    /**
     * Sends status 200 with the exact body length and closes the body stream, which completes the
     * exchange.
     */
    private static void reply(com.sun.net.httpserver.HttpExchange ex, byte[] body) throws java.io.IOException {
        ex.sendResponseHeaders(200, body.length);
        OutputStream os = ex.getResponseBody();
        os.write(body);
        os.close();
    }

    @After
    public void stop() {
        m_Server.stop(0);
    }

    private int installedCode() throws Exception {
        Context c = RuntimeEnvironment.getApplication();
        // The installed versionCode, so each test writes its version file relative to whatever the
        // build declares: plus one for newer, the same value for equal.
        return c.getPackageManager().getPackageInfo(c.getPackageName(), 0).versionCode;
    }

    /**
     * The 50 ms real sleep gives the network thread time to post its work, and idle then runs what
     * it posted to the main looper.
     */
    private static void idle() throws InterruptedException {
        Thread.sleep(50);
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void newerVersionIsOfferedDownloadedAndHandedToInstaller() throws Exception {
        m_VersionFile = (installedCode() + 1) + "\nhttp://127.0.0.1:18080/alarm921_2/app.apk\n";
        Activity act = Robolectric.buildActivity(LoginActivity.class).setup().get();
        AlertDialog offer = null;
        for (int i = 0; i < 200 && offer == null; i++) {
            idle();
            offer = ShadowAlertDialog.getLatestAlertDialog();
        }
        assertNotNull("no update offer", offer);
        assertTrue(offer.isShowing());

        offer.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Intent install = null;
        for (int i = 0; i < 200 && install == null; i++) {
            idle();
            // Drains every queued activity start in each round and keeps the ACTION_VIEW one,
            // whatever else was started before it.
            for (Intent it = shadowOf(act).getNextStartedActivity(); it != null; it = shadowOf(act).getNextStartedActivity()) {
                if (Intent.ACTION_VIEW.equals(it.getAction()))
                    install = it;
            }
        }
        assertNotNull("APK not handed to the installer", install);
        assertEquals("application/vnd.android.package-archive", install.getType());
        // The file at the intent's path must hold exactly the served bytes, which shows that the
        // whole body was written.
        assertTrue(Arrays.equals(APK, Files.readAllBytes(new File(install.getData().getPath()).toPath())));
    }

    @Test
    public void sameVersionIsNotOffered() throws Exception {
        m_VersionFile = installedCode() + "\nhttp://127.0.0.1:18080/alarm921_2/app.apk\n";
        Robolectric.buildActivity(LoginActivity.class).setup();
        // Waits up to 10 s of real time for the request, then runs 20 idle rounds so that any
        // dialog it would post has had its chance.
        assertTrue("version file not read", m_Asked.await(10, TimeUnit.SECONDS));
        for (int i = 0; i < 20; i++)
            idle();
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
    }
}
