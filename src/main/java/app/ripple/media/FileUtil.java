package app.ripple.media;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.TextUtils;

import com.welravel.arframe.android.ArApplication;

import app.poster.model.GroupCatalog;
import app.poster.model.SourceType;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.List;

/**
 * Directories under the app's own storage and file helpers.
 * <p>
 * Everything lives under the app's external files directory (the internal files directory when
 * there is no external storage), so no storage permission is needed and the FileProvider paths
 * cover every file handed to the camera or the installer:
 * <pre>
 *   tk_img/      camera shots and rotated pictures        (temporary, cleared by MainActivity)
 *   compress/    compressed pictures                       (temporary, cleared by MainActivity)
 *   last/        rendered works                            (temporary, cleared by MainActivity)
 *   ArFrame/     frame work files and the web view cache   (temporary, cleared by MainActivity)
 *   ar_cache/    crops and share images                    (cleared for every new picture)
 *   ar_res/      recognition results                       (cleared for every new picture)
 *   sharing/     share thumbnails
 *   resources/   downloaded resource packages              (kept)
 *   ripple/      images of the works shown as ripples      (kept, see RippleRepository)
 *   portrait.jpg the user's cached portrait                (kept)
 * </pre>
 */
public class FileUtil {

    /** The app's storage root: the external files directory, else the internal one. */
    private static File getRootDir(Context context) {
        File root = context.getExternalFilesDir(null);
        if (root == null) {
            root = context.getFilesDir();
        }
        return root;
    }

    /** A folder under the storage root, created when missing. */
    private static File getDir(Context context, String name) {
        File dir = new File(getRootDir(context), name);
        if (!dir.exists()) {
            dir.mkdirs();
        }
        return dir;
    }

    private static Context appContext() {
        return ArApplication.getContext();
    }

    public static String getTkImgDir() {
        return getDir(appContext(), "tk_img").getPath();
    }

    public static void clearTkImgDir() {
        clearDir(new File(getTkImgDir()));
    }

    public static String getCompressImgDirExternal(Context context) {
        return getDir(context, "compress").getPath();
    }

    public static void clearCompressDir(Context context) {
        clearDir(new File(getCompressImgDirExternal(context)));
    }

    public static String getArLastDir(Context context) {
        return getDir(context, "last").getPath();
    }

    public static void clearLastDir(Context context) {
        clearDir(new File(getArLastDir(context)));
    }

    /** Ends with a separator, so callers append a file name directly. */
    public static String getArFrameDir() {
        return getDir(appContext(), "ArFrame").getPath() + File.separator;
    }

    public static void clearArFrameDir() {
        clearDir(new File(getArFrameDir()));
    }

    /**
     * Deletes the loose files lying directly in the storage root. Its folders (resources,
     * ripples, ...) are kept.
     */
    public static void clearArFrameRoot() {
        File[] files = getRootDir(appContext()).listFiles();
        if (files == null) {
            return;
        }
        for (File file : files) {
            if (file.isFile() && !file.getPath().equals(getPortraitDataPath(appContext()))) {
                file.delete();
            }
        }
    }

    public static String getArCacheDir(Context context) {
        return getDir(context, "ar_cache").getPath();
    }

    public static String getArResDir(Context context) {
        return getDir(context, "ar_res").getPath();
    }

    /** Empties the cache and result folders used while one picture is worked on. */
    public static void clearArCaches(Context context) {
        clearDir(new File(getArCacheDir(context)));
        clearDir(new File(getArResDir(context)));
    }

    public static String getSharingDir(Context context) {
        return getDir(context, "sharing").getPath();
    }

    public static String getResourcesDir(Context context) {
        return getDir(context, "resources").getPath();
    }

    public static String getRippleDir(Context context) {
        return getDir(context, "ripple").getPath();
    }

    public static String getPortraitDataPath(Context context) {
        return new File(getRootDir(context), "portrait.jpg").getPath();
    }

    /**
     * A new file path without extension in the pictures folder; the caller appends the extension.
     */
    public static String getDownloadPath() {
        File dir = appContext().getExternalFilesDir(Environment.DIRECTORY_PICTURES);
        if (dir == null) {
            dir = getDir(appContext(), "pictures");
        }
        return dir.getPath() + File.separator + "arframe_" + System.currentTimeMillis();
    }

    /** Deletes what the folder holds and keeps the folder. */
    private static void clearDir(File dir) {
        File[] files = dir.listFiles();
        if (files == null) {
            return;
        }
        for (File file : files) {
            deleteRecursively(file);
        }
    }

    public static boolean deleteRecursively(File file) {
        if (file == null || !file.exists()) {
            return false;
        }
        if (file.isDirectory()) {
            File[] children = file.listFiles();
            if (children != null) {
                for (File child : children) {
                    deleteRecursively(child);
                }
            }
        }
        return file.delete();
    }

    public static boolean createFileIfMissing(String path) {
        File file = new File(path);
        if (file.exists()) {
            return true;
        }
        File parent = file.getParentFile();
        if (parent != null && !parent.exists()) {
            parent.mkdirs();
        }
        try {
            return file.createNewFile();
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
    }

    public static boolean saveJpeg(Bitmap bitmap, File file) {
        return saveBitmap(bitmap, file, Bitmap.CompressFormat.JPEG, 95);
    }

    public static boolean savePng(Bitmap bitmap, File file) {
        return saveBitmap(bitmap, file, Bitmap.CompressFormat.PNG, 100);
    }

    /** Writes the bitmap, replacing the file. A null or recycled bitmap writes nothing. */
    private static boolean saveBitmap(Bitmap bitmap, File file, Bitmap.CompressFormat format, int quality) {
        if (bitmap == null || bitmap.isRecycled() || file == null) {
            return false;
        }
        File parent = file.getParentFile();
        if (parent != null && !parent.exists()) {
            parent.mkdirs();
        }
        FileOutputStream out = null;
        try {
            out = new FileOutputStream(file);
            boolean written = bitmap.compress(format, quality, out);
            out.flush();
            return written;
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        } finally {
            closeQuietly(out);
        }
    }

    public static boolean copyFile(File source, File target) {
        if (source == null || target == null || !source.isFile()) {
            return false;
        }
        File parent = target.getParentFile();
        if (parent != null && !parent.exists()) {
            parent.mkdirs();
        }
        InputStream in = null;
        OutputStream out = null;
        try {
            in = new FileInputStream(source);
            out = new FileOutputStream(target);
            copyStream(in, out);
            return true;
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        } finally {
            closeQuietly(in);
            closeQuietly(out);
        }
    }

    /** False for empty paths, a missing source or a failed copy. */
    public static boolean copyFileSafe(String sourcePath, String targetPath) {
        if (TextUtils.isEmpty(sourcePath) || TextUtils.isEmpty(targetPath)) {
            return false;
        }
        return copyFile(new File(sourcePath), new File(targetPath));
    }

    private static void copyStream(InputStream in, OutputStream out) throws IOException {
        byte[] buffer = new byte[8192];
        int length;
        while ((length = in.read(buffer)) != -1) {
            out.write(buffer, 0, length);
        }
        out.flush();
    }

    private static void closeQuietly(java.io.Closeable closeable) {
        if (closeable != null) {
            try {
                closeable.close();
            } catch (IOException ignored) {
            }
        }
    }

    /**
     * A readable file path for the uri: the file itself for file uris and for media entries that
     * name their file, otherwise a copy in the cache folder. Null when nothing can be read.
     */
    public static String getPathFromUri(Context context, Uri uri) {
        if (uri == null) {
            return null;
        }
        if (ContentResolver.SCHEME_FILE.equals(uri.getScheme()) || uri.getScheme() == null) {
            return uri.getPath();
        }
        ContentResolver resolver = context.getContentResolver();
        Cursor cursor = null;
        try {
            cursor = resolver.query(uri, new String[]{MediaStore.MediaColumns.DATA}, null, null, null);
            if (cursor != null && cursor.moveToFirst()) {
                int column = cursor.getColumnIndex(MediaStore.MediaColumns.DATA);
                String path = column >= 0 ? cursor.getString(column) : null;
                if (!TextUtils.isEmpty(path) && new File(path).canRead()) {
                    return path;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        // No readable file behind the uri: copy its content.
        InputStream in = null;
        OutputStream out = null;
        File copy = new File(getArCacheDir(context), "uri_" + System.currentTimeMillis() + ".jpg");
        try {
            in = resolver.openInputStream(uri);
            if (in == null) {
                return null;
            }
            out = new FileOutputStream(copy);
            copyStream(in, out);
            return copy.getPath();
        } catch (Exception e) {
            e.printStackTrace();
            copy.delete();
            return null;
        } finally {
            closeQuietly(in);
            closeQuietly(out);
        }
    }

    /** Adds a copy of the image to the device's picture gallery. */
    public static boolean saveFileToGallery(Context context, String path) {
        if (TextUtils.isEmpty(path) || !new File(path).isFile()) {
            return false;
        }
        File source = new File(path);
        String mimeType = path.toLowerCase().endsWith(".png") ? "image/png" : "image/jpeg";
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            ContentValues values = new ContentValues();
            values.put(MediaStore.MediaColumns.DISPLAY_NAME, source.getName());
            values.put(MediaStore.MediaColumns.MIME_TYPE, mimeType);
            values.put(MediaStore.MediaColumns.RELATIVE_PATH, Environment.DIRECTORY_PICTURES + "/ArFrame");
            ContentResolver resolver = context.getContentResolver();
            Uri uri = null;
            InputStream in = null;
            OutputStream out = null;
            try {
                uri = resolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
                if (uri == null) {
                    return false;
                }
                out = resolver.openOutputStream(uri);
                if (out == null) {
                    return false;
                }
                in = new FileInputStream(source);
                copyStream(in, out);
                return true;
            } catch (Exception e) {
                e.printStackTrace();
                if (uri != null) {
                    resolver.delete(uri, null, null);
                }
                return false;
            } finally {
                closeQuietly(in);
                closeQuietly(out);
            }
        }
        File dir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "ArFrame");
        File target = new File(dir, source.getName());
        if (!copyFile(source, target)) {
            return false;
        }
        MediaScannerConnection.scanFile(context, new String[]{target.getPath()}, new String[]{mimeType}, null);
        return true;
    }

    /**
     * Frame slices in order. Each entry is a file path, an asset name (with or without ".png") or
     * a drawable/mipmap name. Null when the list is empty or any slice cannot be decoded.
     */
    public static Bitmap[] loadBitmaps(Context context, List<String> paths, SourceType sourceType) {
        if (paths == null || paths.isEmpty()) {
            return null;
        }
        Bitmap[] bitmaps = new Bitmap[paths.size()];
        for (int i = 0; i < paths.size(); i++) {
            bitmaps[i] = loadBitmap(context, paths.get(i));
            if (bitmaps[i] == null) {
                return null;
            }
        }
        return bitmaps;
    }

    /** The same lookup; the frame's index is not needed to find its slices. */
    public static Bitmap[] loadBitmaps(Context context, List<String> paths, int index) {
        return loadBitmaps(context, paths, SourceType.LOCAL);
    }

    private static Bitmap loadBitmap(Context context, String name) {
        if (TextUtils.isEmpty(name)) {
            return null;
        }
        if (new File(name).isFile()) {
            return BitmapFactory.decodeFile(name);
        }
        for (String asset : new String[]{name, name + ".png", name + ".webp", name + ".jpg"}) {
            InputStream in = null;
            try {
                in = context.getAssets().open(asset);
                Bitmap bitmap = BitmapFactory.decodeStream(in);
                if (bitmap != null) {
                    return bitmap;
                }
            } catch (IOException ignored) {
            } finally {
                closeQuietly(in);
            }
        }
        for (String type : new String[]{"drawable", "mipmap"}) {
            int id = context.getResources().getIdentifier(name, type, context.getPackageName());
            if (id != 0) {
                Bitmap bitmap = BitmapFactory.decodeResource(context.getResources(), id);
                if (bitmap != null) {
                    return bitmap;
                }
            }
        }
        return null;
    }

    /**
     * Saves the image a work shows as a ripple on the home screen: the framed picture, or the
     * whole work when there is none. The entry's title is the file path; its id is set once the
     * work has an id, and RippleRepository.addWork registers it.
     */
    public static GroupCatalog.GroupEntry saveRippleBitmap(Context context, Bitmap foreground, Bitmap result) {
        Bitmap bitmap = foreground != null && !foreground.isRecycled() ? foreground : result;
        File file = new File(getRippleDir(context), "ripple_" + System.currentTimeMillis() + ".png");
        if (!savePng(bitmap, file)) {
            return null;
        }
        GroupCatalog.GroupEntry entry = new GroupCatalog.GroupEntry();
        entry.id = "";
        entry.title = file.getPath();
        return entry;
    }

    /** Deletes the ripple's image file. A null entry does nothing. */
    public static void deleteRipple(GroupCatalog.GroupEntry entry) {
        if (entry == null || TextUtils.isEmpty(entry.title)) {
            return;
        }
        new File(entry.title).delete();
    }
}
