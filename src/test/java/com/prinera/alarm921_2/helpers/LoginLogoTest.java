/*
 * Serves a generated 7×5 PNG from a local HttpServer on a free port and points two entries of
 * StandInData's "ads" array at it: one with a scheme, and one a comma-separated pair without a
 * scheme. It then runs AlarmResourceManager's download and polls until the login logo bitmap
 * exists. Finally it builds the login screen and checks that the logo shows a bitmap of the served
 * size. It also checks that both main-screen pictures were saved with the served length.
 */
package com.prinera.alarm921_2.helpers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;

import com.google.gson.JsonArray;
import com.google.gson.JsonPrimitive;
import com.prinera.alarm921_2.R;
import com.prinera.alarm921_2.jni.AlarmResourceManager;
import com.prinera.alarm921_2.standin.StandInData;
import com.prinera.alarm921_2.ui.login.LoginActivity;
import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.OutputStream;
import java.net.InetSocketAddress;

import javax.imageio.ImageIO;

/** The advert pictures named by the core are downloaded, and the login screen shows the logo. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)   // the login screen's marquee needs real font metrics
public class LoginLogoTest {

    @Test
    public void downloadedLogoReachesLoginScreen() throws Exception {
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        // An all-black image of an unusual size, so the width and height checks show that the
        // served bytes were decoded rather than a default picture being used.
        ImageIO.write(new BufferedImage(7, 5, BufferedImage.TYPE_INT_RGB), "png", png);
        final byte[] body = png.toByteArray();
        // Port 0 lets the system choose a free port, which is read back from getAddress below.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/logo.png", ex -> {
            ex.sendResponseHeaders(200, body.length);
            OutputStream os = ex.getResponseBody();
            os.write(body);
            os.close();
        });
        server.start();
        try {
            String base = "127.0.0.1:" + server.getAddress().getPort() + "/logo.png";
            JsonArray ads = StandInData.root().getAsJsonArray("ads");   // the stand-in resets it after the test
            ads.set(1, new JsonPrimitive("http://" + base));
            ads.set(3, new JsonPrimitive(base + "," + base));            // no scheme: http:// is assumed

            Application app = RuntimeEnvironment.getApplication();
            AlarmResourceManager arm = AlarmResourceManager.GetInstance(app);
            assertNull("no logo before the download", arm.GetLoginADLogoBitmap());
            arm.DownloadResource();
            // Polls up to 200 times 50 ms, about 10 seconds, and stops as soon as the bitmap
            // appears. If the bitmap never appears, the logo assertions below fail.
            for (int i = 0; i < 200 && arm.GetLoginADLogoBitmap() == null; i++)
                Thread.sleep(50);
        } finally {
            // Stopped in finally, so a failed wait still frees the port.
            server.stop(0);
        }

        // Built only after the download has finished, so the logo is already stored when the
        // screen is created.
        LoginActivity act = Robolectric.buildActivity(LoginActivity.class).setup().get();
        Drawable d = ((ImageView) act.findViewById(R.id.Iv_Top_Logo)).getDrawable();
        assertTrue("logo not shown", d instanceof BitmapDrawable);
        Bitmap b = ((BitmapDrawable) d).getBitmap();
        assertEquals(7, b.getWidth());
        assertEquals(5, b.getHeight());
        // the main screen's pictures, at the path its adapter reads
        for (int i = 0; i < 2; i++)
            assertTrue(new File(act.getFilesDir().toString() + "MainADPic" + i + ".jpg").length() == body.length);
    }
}
