/*
 * Starts MainActivity under Robolectric against the stub server and the database loaded from
 * stubs/data/database.json. It lets the app run for a fixed time, then prints every visible,
 * non-empty text view. print walks the view tree depth first and skips whole subtrees that aren't
 * visible.
 */
package com.myproject.ragnarokquery;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.firebase.database.FirebaseDatabase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;

import stubserver.StubServer;

/**
 * The start (not part of the test run): MainActivity under Robolectric as the host, with the stub
 * server and the stand-ins loaded from stubs/data; prints what the screen shows once it settled.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {
    @Test
    public void start() throws Exception {
        StubServer.start();
        FirebaseDatabase.getInstance().load(new String(
                Files.readAllBytes(Paths.get("stubs/data/database.json")), StandardCharsets.UTF_8));
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Forty rounds of 100 ms looper time and 50 ms real sleep: 4 s on the looper, room for
        // eight splash checks, and at least 2 s for background threads.
        for (int i = 0; i < 40; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(50);
        }
        StringBuilder screen = new StringBuilder("=== screen ===\n");
        print(activity.getWindow().getDecorView(), screen);
        System.out.println(screen);
    }

    static void print(View view, StringBuilder out) {
        // A hidden group hides its children too, so the walk stops here.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        // Buttons are TextViews, so their labels are printed as well, under their own class name.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            out.append(view.getClass().getSimpleName()).append(": ")
                    .append(((TextView) view).getText()).append('\n');
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                print(group.getChildAt(i), out);
            }
        }
    }
}
