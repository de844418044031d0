/*
 * Builds the launcher activity from the app's own launch intent, then for a fixed eight seconds
 * idles in 200 ms steps. In each step it taps the text matching the privacyAgree string if one is
 * shown, and builds any activity the current one has started. The last activity reached is then
 * walked for visible texts, and its decor view is drawn into a bitmap of its laid-out size. The
 * bitmap is written as a PNG, and the landscape qualifier and native graphics mode decide that
 * size and how it is rendered.
 */
package com.aldeza.fldpublic;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * The README's start command: starts the app through its launcher intent under Robolectric with
 * the stand-ins, lets the splash pass (agreeing to the privacy prompt as a first user does),
 * prints the activity reached and its visible texts, and writes target/screen.png.
 * Not part of the test run (surefire leaves it out); run it with -Dtest=LaunchApp.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w800dp-h400dp-land")
public class LaunchApp {

    @Test
    public void launch() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        Intent intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        Activity activity = start(intent);
        // getIdentifier gives 0 when the app has no such string, and then no tap is attempted.
        int agree = context.getResources().getIdentifier("privacyAgree", "string", context.getPackageName());
        // There is no break, so the loop always spends the full eight seconds and follows a chain
        // of screens, not just the first one started.
        for (long end = System.currentTimeMillis() + 8000; System.currentTimeMillis() < end; ) {
            idle(200);
            TextView ok = agree == 0 ? null : Screens.find(activity.getWindow().getDecorView(), context.getString(agree));
            if (ok != null) ok.performClick();
            // Reading the next started intent also removes it from the shadow's queue, so each
            // started activity is built once.
            Intent next = shadowOf(activity).getNextStartedActivity();
            if (next != null) activity = start(next);
        }
        View root = activity.getWindow().getDecorView();
        System.out.println("Activity: " + activity.getClass().getName());
        List<String> texts = new ArrayList<>();
        collect(root, texts);
        for (String t : texts) System.out.println("  text: " + t);
        // The size is taken from the laid-out root; a zero width or height would make createBitmap
        // throw.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        // The output path can be changed with the screen.png system property.
        File out = new File(System.getProperty("screen.png", "target/screen.png"));
        try (FileOutputStream stream = new FileOutputStream(out)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
        }
        System.out.println("Screen: " + out.getAbsolutePath());
    }

    private static Activity start(Intent intent) throws Exception {
        // The intent must name an explicit component. Its class is loaded by name, and asSubclass
        // throws if it is not an Activity.
        Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    private static void idle(long ms) throws InterruptedException {
        Thread.sleep(ms);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void collect(View view, List<String> texts) {
        // isShown is false when the view or any ancestor is hidden, so a hidden view's whole
        // subtree is skipped; the walk is depth-first in child order.
        if (!view.isShown()) return;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }
}
