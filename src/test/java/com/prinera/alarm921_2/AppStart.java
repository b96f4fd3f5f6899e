package com.prinera.alarm921_2;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.prinera.alarm921_2.service.AlarmBackgroundService;
import com.prinera.alarm921_2.ui.login.LoginBeforeActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

/**
 * Starts the app the way Android would, with Robolectric as the host: `mvn -q test -Dtest=AppStart`.
 * It opens the splash, creates the background service the splash starts, lets the app's clock run
 * past the splash, opens the screen the splash starts, prints it and saves target/AppStart.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {

    @Test
    public void start() throws Exception {
        Activity splash = Robolectric.buildActivity(LoginBeforeActivity.class).setup().get();
        Intent service = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        if (service != null) {
            Robolectric.buildService(AlarmBackgroundService.class, service).create().startCommand(0, 1);
        }
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));

        Intent next = shadowOf(splash).getNextStartedActivity();
        Activity shown = next == null ? splash
                : Robolectric.buildActivity(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));

        System.out.println("Screen: " + shown.getClass().getSimpleName());
        printTexts(shown.getWindow().getDecorView(), "  ");

        View root = shown.getWindow().getDecorView();
        Bitmap shot = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(shot));
        File png = new File("target", "AppStart.png");
        png.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(png)) {
            shot.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screenshot: " + png.getAbsolutePath());
    }

    private static void printTexts(View v, String indent) {
        if (v.getVisibility() != View.VISIBLE) {
            return;
        }
        if (v instanceof TextView) {
            TextView t = (TextView) v;
            String text = t.getText().length() == 0 && t instanceof EditText ? "(" + t.getHint() + ")" : t.getText().toString();
            System.out.println(indent + v.getClass().getSimpleName() + ": " + text);
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                printTexts(((ViewGroup) v).getChildAt(i), indent);
            }
        }
    }
}
