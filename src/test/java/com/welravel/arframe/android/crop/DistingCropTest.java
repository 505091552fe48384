package com.welravel.arframe.android.crop;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.net.Uri;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import androidx.exifinterface.media.ExifInterface;

import com.welravel.AIDetectionlib.view.DetectionImageView;
import com.welravel.arframe.android.AppTestSupport;
import com.welravel.arframe.android.R;
import com.welravel.arframe.android.activities.CropActivity;
import com.welravel.arframe.android.activities.DistingActivity;
import com.welravel.arframe.android.activities.MainActivity;
import com.welravel.arframe.android.activities.PhotoComposeActivity;
import com.welravel.arframe.android.dialog.CombineDialog;
import com.welravel.arframe.android.model.CropAreaData;
import com.welravel.arframe.android.widget.crop.CropAreaView;
import com.welravel.arframe.android.widget.crop.CropView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;

import app.poster.model.CategoryItem;

@RunWith(RobolectricTestRunner.class)
public class DistingCropTest extends AppTestSupport {

    /** A 300x400 photo, left half red, right half blue. */
    private static Bitmap halves() {
        Bitmap bitmap = Bitmap.createBitmap(300, 400, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        Paint paint = new Paint();
        paint.setColor(Color.RED);
        canvas.drawRect(0, 0, 150, 400, paint);
        paint.setColor(Color.BLUE);
        canvas.drawRect(150, 0, 300, 400, paint);
        return bitmap;
    }

    private static File save(Bitmap bitmap, String name) throws Exception {
        File photo = new File(context().getCacheDir(), name);
        try (FileOutputStream out = new FileOutputStream(photo)) {
            bitmap.compress(name.endsWith(".png") ? Bitmap.CompressFormat.PNG : Bitmap.CompressFormat.JPEG, 100, out);
        }
        return photo;
    }

    private static DistingActivity openDisting(Bitmap bitmap) throws Exception {
        return openDisting(save(bitmap, "photo.png"));
    }

    /** Home -> picture selector menu -> gallery result -> DistingActivity with the given photo. */
    private static DistingActivity openDisting(File photo) throws Exception {
        shadowOf((Application) context()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
        MainActivity home = startAtHome();
        home.onNewIntent(new Intent(home, MainActivity.class).putExtra("show_picture_selector", true));
        ShadowDialog.getLatestDialog().findViewById(R.id.ivLeft).performClick();
        // The system gallery cannot run here: its answer to the menu's ACTION_PICK (request 1) is
        // fed back as Android would deliver it.
        Intent pick = shadowOf(home).getNextStartedActivityForResult().intent;
        shadowOf(home).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
        DistingActivity disting = follow(home, DistingActivity.class);
        // The picture is ready once the loading dialog is gone.
        assertTrue(waitFor(() -> !ShadowDialog.getLatestDialog().isShowing()));
        return disting;
    }

    /** Picks a shape in the menu, waits for the crop view to lay out, confirms. */
    private static Intent confirm(Activity screen, int shapeId) throws Exception {
        screen.findViewById(shapeId).performClick();
        CropView cropView = screen instanceof DistingActivity
                ? ((DistingActivity) screen).cropView : ((CropActivity) screen).cropView;
        assertTrue(waitFor(() -> cropView.layoutDone));
        screen.findViewById(R.id.iv_confirm_crop).performClick();
        Intent[] next = new Intent[1];
        assertTrue(waitFor(() -> (next[0] = started(screen, PhotoComposeActivity.class)) != null));
        return next[0];
    }

    @Test
    public void rectangleCropOpensComposeWithTheCroppedPicture() throws Exception {
        DistingActivity disting = openDisting(halves());
        // The one-time guide shows first; its close text hides it.
        View close = disting.findViewById(R.id.tv_guide_confirm);
        assertEquals(View.VISIBLE, close.getVisibility());
        close.performClick();
        assertEquals(View.GONE, disting.findViewById(R.id.sv_guide).getVisibility());

        Intent compose = confirm(disting, R.id.action_g);
        Bitmap crop = BitmapFactory.decodeFile(compose.getStringExtra("key_croped_img_path"));
        // The longer side is scaled to 1500 px; the default rectangle holds the whole picture.
        assertEquals(1500, crop.getHeight(), 3);
        assertEquals(1125, crop.getWidth(), 3);
        assertColor(Color.RED, crop.getPixel(crop.getWidth() / 4, crop.getHeight() / 2));
        assertColor(Color.BLUE, crop.getPixel(crop.getWidth() * 3 / 4, crop.getHeight() / 2));
        assertEquals("rectangle", ((CategoryItem) compose.getSerializableExtra("crop_type")).name);
        CropAreaData area = compose.getParcelableExtra("key_croped_mode");
        assertEquals(CropAreaView.CropMode.Square, area.areaType);
    }

    @Test
    public void sectorCropLeavesOutsideTransparent() throws Exception {
        DistingActivity disting = openDisting(halves());
        Intent compose = confirm(disting, R.id.action_r);
        Bitmap crop = BitmapFactory.decodeFile(compose.getStringExtra("key_croped_img_path"));
        assertNotNull(crop);
        assertEquals(0, Color.alpha(crop.getPixel(0, crop.getHeight() - 1)));
        assertEquals(255, Color.alpha(crop.getPixel(crop.getWidth() / 2, crop.getHeight() / 2)));
        assertEquals("sector", ((CategoryItem) compose.getSerializableExtra("crop_type")).name);
        assertEquals(CropAreaView.CropMode.Arc,
                ((CropAreaData) compose.getParcelableExtra("key_croped_mode")).areaType);
    }

    @Test
    public void exifTurnRotateSkipAndExit() throws Exception {
        // A camera JPEG stored sideways: its EXIF says to turn it 90 degrees clockwise.
        File photo = save(halves(), "sideways.jpg");
        ExifInterface exif = new ExifInterface(photo.getPath());
        exif.setAttribute(ExifInterface.TAG_ORIENTATION, String.valueOf(ExifInterface.ORIENTATION_ROTATE_90));
        exif.saveAttributes();
        DistingActivity disting = openDisting(photo);
        disting.findViewById(R.id.tv_guide_confirm).performClick();
        // The rotate button turns it a quarter back: portrait again, red on the left.
        disting.findViewById(R.id.iv_rotation).performClick();
        Intent compose = confirm(disting, R.id.action_g);
        Bitmap crop = BitmapFactory.decodeFile(compose.getStringExtra("key_croped_img_path"));
        assertEquals(1125, crop.getWidth(), 3);
        assertEquals(1500, crop.getHeight(), 3);
        assertColor(Color.RED, crop.getPixel(crop.getWidth() / 4, crop.getHeight() / 2));

        // Skip sends the upright picture without the user's turn: landscape, red on top.
        disting.findViewById(R.id.tv_right_hide).performClick();
        Intent[] skipped = new Intent[1];
        assertTrue(waitFor(() -> (skipped[0] = started(disting, PhotoComposeActivity.class)) != null));
        Bitmap upright = BitmapFactory.decodeFile(skipped[0].getStringExtra("key_croped_img_path"));
        assertEquals(1500, upright.getWidth(), 3);
        assertEquals(1125, upright.getHeight(), 3);
        assertColor(Color.RED, upright.getPixel(upright.getWidth() / 2, upright.getHeight() / 4));

        // Back asks before leaving.
        disting.onBackPressed();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialogText(dialog).contains(disting.getString(R.string.txt_exit_tip)));
        ((CombineDialog) dialog).confirmView.performClick();
        assertTrue(disting.isFinishing());
    }

    @Test
    public void correctionFindsThePageAndMovedCornersCropIt() throws Exception {
        // A white page (180x240 of 300x400) on a dark table; scaled by 3.75 it spans 225..900 x 300..1200.
        Bitmap photo = Bitmap.createBitmap(300, 400, Bitmap.Config.ARGB_8888);
        photo.eraseColor(Color.rgb(40, 40, 40));
        Paint paint = new Paint();
        paint.setColor(Color.WHITE);
        new Canvas(photo).drawRect(60, 80, 240, 320, paint);
        DistingActivity disting = openDisting(photo);
        disting.findViewById(R.id.tv_guide_confirm).performClick();
        // The proposed outline lies on the page.
        DetectionImageView view = disting.findViewById(R.id.detection);
        int[][] page = {{225, 300}, {900, 300}, {900, 1200}, {225, 1200}};
        for (int i = 0; i < 4; i++) {
            Point corner = view.getCropPoints()[i];
            assertTrue("corner " + i + " " + corner, Math.hypot(corner.x - page[i][0], corner.y - page[i][1]) <= 4);
        }
        // Drag both right corners to the page's middle: the crop is the page's left half, flat.
        float[][] moves = {{900, 300, 562, 300}, {900, 1200, 562, 1200}};
        for (float[] m : moves) {
            float[] from = onScreen(view, m[0], m[1]);
            float[] to = onScreen(view, m[2], m[3]);
            touch(view, MotionEvent.ACTION_DOWN, from);
            touch(view, MotionEvent.ACTION_MOVE, to);
            touch(view, MotionEvent.ACTION_UP, to);
        }
        disting.findViewById(R.id.iv_confirm_crop).performClick();
        Intent[] next = new Intent[1];
        assertTrue(waitFor(() -> (next[0] = started(disting, PhotoComposeActivity.class)) != null));
        Bitmap crop = BitmapFactory.decodeFile(next[0].getStringExtra("key_croped_img_path"));
        assertEquals(337, crop.getWidth(), 6);
        assertEquals(900, crop.getHeight(), 6);
        assertColor(Color.WHITE, crop.getPixel(4, 4));
        assertColor(Color.WHITE, crop.getPixel(crop.getWidth() - 5, crop.getHeight() - 5));
        // Mode 1 shows the tool row under the outline.
        disting.correctView.setCorrectViewMode(1);
        assertEquals(View.VISIBLE, disting.correctView.toolLayout.getVisibility());
    }

    /** Where a picture pixel shows on the screen. */
    private static float[] onScreen(ImageView view, float x, float y) {
        float[] p = {x, y};
        view.getImageMatrix().mapPoints(p);
        return new float[]{p[0] + view.getPaddingLeft(), p[1] + view.getPaddingTop()};
    }

    private static void touch(View view, int action, float[] at) {
        MotionEvent event = MotionEvent.obtain(0, 0, action, at[0], at[1], 0);
        view.dispatchTouchEvent(event);
        event.recycle();
    }

    @Test
    public void cropActivityCutsACircle() throws Exception {
        // Nothing in the app starts CropActivity: it is opened by its own intent.
        File photo = save(halves(), "crop.png");
        CropActivity crop = Robolectric.buildActivity(CropActivity.class,
                new Intent(context(), CropActivity.class).putExtra("key_crop_file_path", photo.getPath())).setup().get();
        Intent compose = confirm(crop, R.id.action_u);
        Bitmap circle = BitmapFactory.decodeFile(compose.getStringExtra("key_croped_img_path"));
        assertEquals(0, Color.alpha(circle.getPixel(0, 0)));
        assertColor(Color.RED, circle.getPixel(circle.getWidth() / 4, circle.getHeight() / 2));
        assertEquals("circular", ((CategoryItem) compose.getSerializableExtra("crop_type")).name);
    }

    private static void assertColor(int expected, int actual) {
        assertEquals(Color.red(expected), Color.red(actual), 16);
        assertEquals(Color.green(expected), Color.green(actual), 16);
        assertEquals(Color.blue(expected), Color.blue(actual), 16);
    }
}
