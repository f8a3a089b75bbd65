/*
 * Starts the app the way a launcher would and captures what it shows. It asks the package manager
 * which activity answers the launcher intent, builds that activity with Robolectric and lets
 * queued work run. It then lays out the window at a fixed pixel size, walks the view tree to print
 * every visible non-empty text, and renders the window into a PNG file.
 */
package com.briverix.robotclient;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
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
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;

/**
 * The app's start in its host: the launcher intent brings up App and the launcher activity, the
 * texts on the screen are printed and a screenshot is written to target/start.png, drawn as a
 * 1080x1920 phone draws it (xxhdpi).
 * Run with: mvn test -Dtest=Start
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xxhdpi")
public class Start {

    @Test
    public void start() throws Exception {
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(RuntimeEnvironment.getApplication().getPackageName());
        // Takes the first activity that answers MAIN/LAUNCHER within the app's own package; get(0)
        // throws if the manifest declares none.
        ResolveInfo info = RuntimeEnvironment.getApplication().getPackageManager().queryIntentActivities(launcher, 0).get(0);
        // Makes the intent explicit, so the activity receives the same component intent a launcher
        // tap would deliver.
        launcher.setClassName(info.activityInfo.packageName, info.activityInfo.name);
        // The class is loaded from the resolved name, so the test follows whatever activity the
        // manifest marks as the launcher; asSubclass throws ClassCastException if that class is
        // not an Activity.
        Class<? extends Activity> activityClass = Class.forName(info.activityInfo.name).asSubclass(Activity.class);
        // setup() runs create, start, postCreate, resume and makes the window visible.
        Activity activity = Robolectric.buildActivity(activityClass, launcher).setup().get();
        // Runs the tasks posted to the main looper during startup, so the layout below sees their
        // results.
        ShadowLooper.idleMainLooper();

        View root = activity.getWindow().getDecorView();
        // 1080x1920 pixels at the xxhdpi factor of 3 are 360x640 dp, the same size the @Config
        // qualifiers ask for.
        root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 1080, 1920);
        System.out.println(RuntimeEnvironment.getApplication().getClass().getName() + " started " + activityClass.getName());
        printTexts(root);
        Bitmap bitmap = Bitmap.createBitmap(1080, 1920, Bitmap.Config.ARGB_8888);
        // With GraphicsMode NATIVE the canvas draws real pixels, so the PNG shows the screen
        // rather than a blank bitmap.
        root.draw(new Canvas(bitmap));
        // The relative path resolves against the working directory, which is the module root under
        // Maven; FileOutputStream throws if target does not exist.
        File file = new File("target/start.png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            // PNG is lossless, so the quality value 100 has no effect on the output.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screenshot: " + file.getAbsolutePath());
    }

    private static void printTexts(View view) {
        // An invisible or gone view is skipped together with its whole subtree, so hidden texts
        // are not printed.
        if (view.getVisibility() != View.VISIBLE) return;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("Text: " + ((TextView) view).getText());
        }
        // Children are visited depth first in index order, so texts print in the order the layout
        // holds them.
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                printTexts(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
