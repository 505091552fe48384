/*
 * Checks the picture picker against a fake media store: listing pictures newest first, album
 * filtering, preview, camera capture, returning a path to the personal center, and refused or
 * vanished pictures. MediaStoreFake is registered before each test under the media authority, so
 * the picker's resolver queries and file opens land in an in-memory SQLite table whose rows point
 * at real PNG files. addPicture writes a file and its row; cell and centerColor then read back the
 * grid's laid-out cells and the colours they draw. The picker is reached either from the home add
 * button, which starts it for recognition, or from the drawer portrait entry, which starts it for
 * result.
 */
package com.welravel.arframe.android.picker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.net.Uri;
import android.os.Environment;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;
import android.view.View;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.core.content.FileProvider;
import androidx.recyclerview.widget.RecyclerView;

import com.welravel.arframe.android.AppTestSupport;
import com.welravel.arframe.android.R;
import com.welravel.arframe.android.activities.DistingActivity;
import com.welravel.arframe.android.activities.ImageSelectActivity;
import com.welravel.arframe.android.activities.MainActivity;

import app.imaging.CacheManager;
import app.imaging.FastClick;
import app.ripple.media.FileUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.OutputStream;

@RunWith(RobolectricTestRunner.class)
public class ImageSelectActivityTest extends AppTestSupport {

    /**
     * The device's media store: one table of images, their content kept at the _data path. A row
     * an app adds by folder and name (relative_path, _display_name) gets its path here.
     */
    public static class MediaStoreFake extends ContentProvider {
        /**
         * One in-memory database per provider instance, made in onCreate; it lives as long as the
         * registered provider.
         */
        SQLiteDatabase db;

        @Override
        public boolean onCreate() {
            // A null path gives an in-memory SQLite database, so each new provider starts empty.
            db = SQLiteDatabase.create(null);
            db.execSQL("CREATE TABLE images (_id INTEGER PRIMARY KEY, _data TEXT, bucket_id INTEGER,"
                    + " bucket_display_name TEXT, date_added INTEGER, _display_name TEXT, mime_type TEXT, relative_path TEXT)");
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
            // Only image media uris are answered; any other path gets a null cursor.
            if (!uri.getPath().startsWith("/external/images/media")) return null;
            if (uri.getPathSegments().size() == 4) {
                selection = "_id=" + ContentUris.parseId(uri);
            }
            return db.query("images", projection, selection, args, null, null, sort);
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            // Rows that come with a _data path keep it, as addPicture's do; rows given only a
            // folder and a name get external storage plus relative_path plus the display name,
            // with the folder made first.
            if (!values.containsKey(MediaStore.MediaColumns.DATA)) {
                File dir = new File(Environment.getExternalStorageDirectory(), values.getAsString(MediaStore.MediaColumns.RELATIVE_PATH));
                dir.mkdirs();
                values.put(MediaStore.MediaColumns.DATA, new File(dir, values.getAsString(MediaStore.MediaColumns.DISPLAY_NAME)).getPath());
            }
            // The new row id is appended to the insert uri, giving the single-item uri that query
            // and openFile resolve.
            return ContentUris.withAppendedId(uri, db.insert("images", null, values));
        }

        @Override
        public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
            // The row's _data path is looked up through query, so the same single-item rule
            // applies; no row means FileNotFoundException.
            try (Cursor c = query(uri, new String[]{"_data"}, null, null, null)) {
                if (!c.moveToFirst()) throw new FileNotFoundException(uri.toString());
                // The file is opened with the mode string parsed into descriptor flags, so callers
                // can read or write through the resolver.
                return ParcelFileDescriptor.open(new File(c.getString(0)), ParcelFileDescriptor.parseMode(mode));
            }
        }

        @Override
        public String getType(Uri uri) {
            // Every uri reports PNG, whatever its row holds.
            return "image/png";
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            // Deletes and updates change nothing and report zero rows.
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    @Before
    public void mediaStore() {
        // Registered under the authority media, the authority of MediaStore's content uris, so the
        // app's resolver calls go to the fake.
        Robolectric.buildContentProvider(MediaStoreFake.class).create("media");
        // Runs before every test, so the picker starts with permission unless a test denies it
        // afterwards.
        grantStorageAndCamera();
    }

    private static void grantStorageAndCamera() {
        shadowOf((Application) context()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA);
    }

    /** Writes a real PNG in one colour under DCIM/<bucket> and adds it to the media store. */
    public static File addPicture(String bucket, String name, int color, long dateAdded) throws Exception {
        // Files go under DCIM/<bucket> in external storage.
        File dir = new File(Environment.getExternalStorageDirectory(), "DCIM/" + bucket);
        dir.mkdirs();
        File file = new File(dir, name);
        Bitmap bitmap = Bitmap.createBitmap(60, 40, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        try (OutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        ContentValues row = new ContentValues();
        row.put(MediaStore.Images.Media.DATA, file.getPath());
        // The bucket id is the bucket name's hashCode, so pictures with the same bucket name share
        // an album.
        row.put(MediaStore.Images.Media.BUCKET_ID, bucket.hashCode());
        row.put(MediaStore.Images.Media.BUCKET_DISPLAY_NAME, bucket);
        // dateAdded sets the order: a larger value is newer and is listed first, so 200 comes
        // before 100.
        row.put(MediaStore.Images.Media.DATE_ADDED, dateAdded);
        // The row carries _data, so the fake keeps the given path instead of deriving one.
        assertNotNull(context().getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, row));
        return file;
    }

    /** The colour in the middle of the view as drawn. */
    private static int centerColor(View view) {
        // The view is drawn at its laid-out size, so it must already have been laid out.
        Bitmap shot = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(shot));
        // A solid 60x40 picture that covers the cell's centre makes this pixel its fill colour.
        return shot.getPixel(view.getWidth() / 2, view.getHeight() / 2);
    }

    /** The grid's cell at adapter position (0 is the camera cell), once laid out. */
    public static View cell(ImageSelectActivity picker, int position) throws InterruptedException {
        // Position 0 is the camera cell, so the first picture is at position 1.
        RecyclerView grid = picker.findViewById(R.id.media_list);
        assertTrue(waitFor(() -> grid.findViewHolderForAdapterPosition(position) != null));
        // The holder is fetched again after the wait because waitFor only reports whether it
        // appeared.
        return grid.findViewHolderForAdapterPosition(position).itemView;
    }

    private static ImageSelectActivity openFromHome() throws Exception {
        MainActivity home = startAtHome();
        // Storage is already granted by the @Before step, so the add button opens the picker.
        home.findViewById(R.id.btn_add).performClick();
        return follow(home, ImageSelectActivity.class);
    }

    /** Logged in, the drawer's portrait entry opens the picker for the personal center. */
    private static MainActivity tapPortraitEntry() throws Exception {
        // The cached token and user id are set before home starts, which the drawer's portrait
        // entry then opens from.
        CacheManager.getInstance().putString("token", server.login("13800000001"));
        CacheManager.getInstance().putString("user_id", "1");
        MainActivity home = startAtHome();
        home.findViewById(R.id.btn_settings).performClick();
        home.findViewById(R.id.personal_head).performClick();
        return home;
    }

    @Test
    public void pictureInMediaStoreShowsInGridAndPickingOpensDisting() throws Exception {
        File red = addPicture("Camera", "red.png", Color.RED, 200);
        addPicture("Screenshots", "blue.png", Color.BLUE, 100);
        ImageSelectActivity picker = openFromHome();

        // Newest first after the camera cell, each drawn from its own file.
        View first = cell(picker, 1);
        // Red, added with date 200, is newer than blue at 100, so it takes position 1 and blue
        // position 2.
        assertTrue(waitFor(() -> centerColor(first.findViewById(R.id.iv_image)) == Color.RED));
        View second = cell(picker, 2);
        assertTrue(waitFor(() -> centerColor(second.findViewById(R.id.iv_image)) == Color.BLUE));
        assertTrue(visibleTexts(cell(picker, 0)).contains(picker.getString(R.string.picker_take_photo)));

        // The folder list: all pictures, then one row per album with its count; picking an album shows it.
        picker.findViewById(R.id.folder_title).performClick();
        PopupWindow popup = shadowOf((Application) context()).getLatestPopupWindow();
        assertTrue(popup.isShowing());
        RecyclerView folders = popup.getContentView().findViewById(R.id.folder_list);
        // Three rows: all pictures, then Camera and Screenshots, each with its count beside the
        // name.
        assertTrue(waitFor(() -> folders.getChildCount() == 3));
        assertEquals("[所有照片, 2, Camera, 1, Screenshots, 1]", visibleTexts(folders).toString());
        folders.getChildAt(2).performClick();
        assertFalse(popup.isShowing());
        assertEquals("Screenshots", ((TextView) picker.findViewById(R.id.folder_title)).getText().toString());
        // Two items in the filtered grid: the camera cell plus the single Screenshots picture.
        assertTrue(waitFor(() -> ((RecyclerView) picker.findViewById(R.id.media_list)).getAdapter().getItemCount() == 2));

        picker.findViewById(R.id.folder_title).performClick();
        assertTrue(waitFor(() -> folders.getChildCount() == 3));
        // Row 0 returns to all pictures before picking.
        folders.getChildAt(0).performClick();
        // Tapping a cell's frame picks at once, while tapping the cell itself opens the preview in
        // the next test.
        cell(picker, 1).findViewById(R.id.frame).performClick();
        Intent disting = started(picker, DistingActivity.class);
        assertEquals(red.getPath(), disting.getStringExtra("picture_path"));
    }

    @Test
    public void previewCancelsAndSelectsThePageShown() throws Exception {
        addPicture("Camera", "red.png", Color.RED, 200);
        File blue = addPicture("Camera", "blue.png", Color.BLUE, 100);
        ImageSelectActivity picker = openFromHome();

        FastClick.lastClickTime = 0; // the app's 500 ms guard against double taps, shared by all tests
        // Both pictures are in Camera; position 2 is blue, the older of the two.
        cell(picker, 2).performClick();
        Dialog preview = ShadowDialog.getLatestDialog();
        View screen = preview.getWindow().getDecorView();
        assertTrue(preview.isShowing());
        assertEquals("[取消, 选择]", visibleTexts(screen).toString());
        assertTrue(waitFor(() -> centerColor(screen) == Color.BLUE)); // full screen, the picture tapped
        preview.findViewById(R.id.rl_cancel_view).performClick();
        assertFalse(preview.isShowing());
        assertNull(started(picker, DistingActivity.class));

        // Reset again so the second tap is not swallowed as a double tap of the first.
        FastClick.lastClickTime = 0;
        cell(picker, 2).performClick();
        preview = ShadowDialog.getLatestDialog();
        preview.findViewById(R.id.tv_select_media).performClick();
        assertEquals(blue.getPath(), started(picker, DistingActivity.class).getStringExtra("picture_path"));
    }

    @Test
    public void cameraShotOpensDisting() throws Exception {
        ImageSelectActivity picker = openFromHome();
        // The camera cell's header starts the capture.
        cell(picker, 0).findViewById(R.id.media_item_header).performClick();
        Intent capture = shadowOf(picker).getNextStartedActivityForResult().intent;
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.getAction());

        // Play the camera: write the photo where the FileProvider uri handed to it points.
        Uri output = capture.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        // The uri's last segment is the file name in the app's image dir; the assert below checks
        // that the FileProvider maps this file to exactly that uri.
        File photo = new File(FileUtil.getTkImgDir(), output.getLastPathSegment());
        assertEquals(output, FileProvider.getUriForFile(context(), context().getPackageName() + ".fileProvider", photo));
        Bitmap shot = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
        try (OutputStream out = new FileOutputStream(photo)) {
            shot.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        // The result carries no data; the picker uses the file behind the uri it handed out.
        shadowOf(picker).receiveResult(capture, Activity.RESULT_OK, null);
        assertEquals(photo.getPath(), started(picker, DistingActivity.class).getStringExtra("picture_path"));
        // The recognition flow keeps the picker open after starting the next screen.
        assertFalse(picker.isFinishing());
    }

    @Test
    public void personalCenterPickReturnsPicturePath() throws Exception {
        File red = addPicture("Camera", "red.png", Color.RED, 200);
        MainActivity home = tapPortraitEntry();
        // Request code 8 is peeked, not taken, so follow can still find the picker's intent.
        assertEquals(8, shadowOf(home).peekNextStartedActivityForResult().requestCode);
        ImageSelectActivity picker = follow(home, ImageSelectActivity.class);

        cell(picker, 1).findViewById(R.id.frame).performClick();
        // For the personal center the pick finishes the picker with the path as its result,
        // starting nothing.
        assertTrue(picker.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(picker).getResultCode());
        assertEquals(red.getPath(), shadowOf(picker).getResultIntent().getStringExtra("picture_path"));
        assertNull(started(picker, DistingActivity.class));
    }

    @Test
    public void refusedStorageAndRemovedPicture() throws Exception {
        File red = addPicture("Camera", "red.png", Color.RED, 200);
        // Denying after the @Before grant leaves only the camera granted.
        shadowOf((Application) context()).denyPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // The portrait entry opens the picker without asking first: the picker asks itself.
        MainActivity home = tapPortraitEntry();
        ImageSelectActivity picker = follow(home, ImageSelectActivity.class);
        ShadowActivity.PermissionsRequest ask = shadowOf(picker).getLastRequestedPermission();
        // Two denials, one for each of the two storage permissions the picker asked for, are fed
        // back as the user's answer.
        picker.onRequestPermissionsResult(ask.requestCode, ask.requestedPermissions,
                new int[]{PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_DENIED});
        View empty = picker.findViewById(R.id.lyt_empty);
        assertTrue(waitFor(() -> empty.getVisibility() == View.VISIBLE));
        assertTrue(visibleTexts(empty).contains("开启相册权限"));
        // Asked moments ago: the button only points to the settings.
        picker.findViewById(R.id.album_button).performClick();
        assertEquals("您已禁止文件读写权限,请到设置中打开", ShadowToast.getTextOfLatestToast());

        // With permission, a picture deleted after the grid was shown cannot be picked.
        grantStorageAndCamera();
        // A new picker from home, now with storage granted, lists the red picture again.
        picker = openFromHome();
        View cell = cell(picker, 1);
        // The file is deleted after its cell is shown, while its media store row remains.
        assertTrue(red.delete());
        cell.findViewById(R.id.frame).performClick();
        assertEquals("图片无法访问了", ShadowToast.getTextOfLatestToast());
        assertNull(started(picker, DistingActivity.class));
    }
}
