/*
 * Boots the app on the host and dumps its first screen. launch resolves the manifest's launcher
 * activity and resumes it; start waits for the list, pumps one more second, then prints distinct
 * visible texts via collectTexts and saves a PNG.
 */
package com.peltatix.twa.host;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.util.LinkedHashSet;
import java.util.Set;

/**
 * The start command: runs the app under Robolectric as Android does (App.onCreate, then the
 * launcher activity from the manifest), lets the home tab load from the server stand-in, prints
 * the texts on screen and saves a screenshot to target/screenshot.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppLauncher {

    @Test
    public void start() throws Exception {
        Host.start();
        Activity activity = launch();
        RecyclerView list = activity.findViewById(com.peltatix.twa.R.id.list);
        Host.waitFor(() -> list.getAdapter().getItemCount() > 1, 10000);
        Host.waitFor(() -> false, 1000);
        Set<String> texts = new LinkedHashSet<>();
        collectTexts(activity.getWindow().getDecorView(), texts);
        for (String text : texts)
            System.out.println(text);
        View root = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File screenshot = new File("target/screenshot.png");
        try (FileOutputStream out = new FileOutputStream(screenshot)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("screenshot: " + screenshot.getAbsolutePath());
    }

    /**
     * The launcher activity named in the manifest, started and resumed.
     */
    public static Activity launch() throws ClassNotFoundException {
        Intent intent = Host.app().getPackageManager().getLaunchIntentForPackage(Host.app().getPackageName());
        Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        Activity activity = Robolectric.buildActivity(type, intent).setup().get();
        Host.pump();
        return activity;
    }

    public static void collectTexts(View view, Set<String> texts) {
        if (view.getVisibility() != View.VISIBLE)
            return;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0)
            texts.add(((TextView) view).getText().toString());
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
                collectTexts(((ViewGroup) view).getChildAt(i), texts);
        }
    }
}
