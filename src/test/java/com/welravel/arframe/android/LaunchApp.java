/*
 * Walks through a first launch once: it grants the phone-state permission, starts the launcher and
 * confirms the two dialogs in turn. It then follows the splash screen to the home screen,
 * recording each step with show. show prints a view tree's visible texts and renders the tree to a
 * numbered PNG. The shot counter is static, so the files sort in the order the screens were
 * reached.
 */
package com.welravel.arframe.android;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.view.View;

import com.welravel.arframe.android.activities.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;

/**
 * Starts the app as Android would (the manifest's launcher), against the replacement server, and
 * shows it: prints each screen reached with its visible texts and saves a PNG of each under
 * target/screens. Run with the README's command; not part of the test suite.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LaunchApp extends AppTestSupport {

    private static int shot;

    static void show(String name, View root) throws Exception {
        System.out.println("== screen: " + name);
        for (String text : visibleTexts(root)) System.out.println("   " + text);
        // A view not yet laid out reports 0. In that case 1080 by 1920 is used so the bitmap can
        // still be created.
        int w = root.getWidth() > 0 ? root.getWidth() : 1080, h = root.getHeight() > 0 ? root.getHeight() : 1920;
        Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        // New ARGB_8888 bitmaps start transparent. The white ground keeps areas the views leave
        // unpainted from coming out clear.
        canvas.drawColor(Color.WHITE);
        root.draw(canvas);
        File dir = new File("target/screens");
        dir.mkdirs();
        // The pre-increment numbers files from 01, so the third screen saves as
        // 03-guardian-dialog.png.
        File file = new File(dir, String.format("%02d-%s.png", ++shot, name));
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("   saved " + file.getPath());
    }

    static void show(String name, Dialog dialog) throws Exception {
        show(name, dialog.getWindow().getDecorView());
    }

    @Test
    public void startTheApp() throws Exception {
        shadowOf((Application) context()).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        Activity splash = launchApp().get();
        show("splash", splash.getWindow().getDecorView());
        // Each getLatestDialog call after a confirm click picks up the dialog that the previous
        // step opened.
        Dialog privacy = ShadowDialog.getLatestDialog();
        show("privacy-dialog", privacy);
        privacy.findViewById(R.id.btn_confirm).performClick();
        Dialog guardian = ShadowDialog.getLatestDialog();
        show("guardian-dialog", guardian);
        guardian.findViewById(R.id.btn_confirm).performClick();
        MainActivity main = follow(splash, MainActivity.class);
        // The condition never holds, so this runs the main looper for waitFor's full 15 s. That
        // gives the home screen time to finish its asynchronous loading before the last shot.
        waitFor(() -> false);
        show("home", main.getWindow().getDecorView());
    }
}
