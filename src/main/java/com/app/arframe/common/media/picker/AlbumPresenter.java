/*
 * Lists the device's images as albums for a picker screen. loadFolders runs queryFolders on a
 * background thread, then posts the list to onFoldersLoaded on the main thread, which replaces
 * folders, picks currentFolder and calls the listeners. selectFolder changes currentFolder from
 * the shown list. folders and currentFolder are meant to be read and changed on the main thread,
 * where all of these updates happen.
 */
package com.app.arframe.common.media.picker;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.provider.MediaStore;
import android.util.Log;

import com.welravel.arframe.android.selector.Media.MediaInfo;

import app.json.parse.JsonParser;
import app.media.picker.MediaFolder;

import java.io.File;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Reads the device's images from MediaStore, groups them into albums by bucket and keeps the
 * album being shown. The first album is the all-media folder (folderId -1). Loading runs off the
 * main thread; both listeners are called on the main thread.
 */
public class AlbumPresenter {

    public static final String TAG = "AlbumPresenter";
    public static final int MEDIA_TYPE_IMAGE = 1;

    public final Context context;
    // Handed in by the caller; the MediaStore query needs no JSON, so it is only kept.
    public final JsonParser parser;
    public final Handler mainHandler = new Handler(Looper.getMainLooper());
    public List<MediaFolder> folders = new ArrayList<>();
    public MediaFolder currentFolder;
    public OnFolderSelectedListener folderSelectedListener;
    public OnAlbumLoadedListener albumLoadedListener;

    public AlbumPresenter(Context context, JsonParser parser) {
        // Stores the application context, so the background query keeps no reference to the screen
        // that built the presenter.
        this.context = context.getApplicationContext();
        this.parser = parser;
    }

    public void setOnFolderSelectedListener(OnFolderSelectedListener listener) {
        folderSelectedListener = listener;
    }

    public void setOnAlbumLoadedListener(OnAlbumLoadedListener listener) {
        albumLoadedListener = listener;
    }

    public MediaFolder getCurrentFolder() {
        return currentFolder;
    }

    public List<MediaFolder> getFolders() {
        return folders;
    }

    /**
     * Shows the album at this index of getFolders() and tells the folder listener.
     */
    public void selectFolder(int index) {
        // An out-of-range index leaves the current album unchanged and calls no listener.
        if (index < 0 || index >= folders.size()) {
            return;
        }
        currentFolder = folders.get(index);
        if (folderSelectedListener != null) {
            folderSelectedListener.onFolderSelected();
        }
    }

    /**
     * Queries the albums again. The album shown before stays current when it still exists,
     * otherwise the all-media folder becomes current and the folder listener hears of it. The
     * loaded listener is called last.
     */
    public void loadFolders() {
        // Read on the calling thread before the query starts, so the later match uses the album
        // shown at call time; with no current album it is -1 and the all-media folder is chosen.
        final int previousId = currentFolder == null ? -1 : currentFolder.folderId;
        Thread thread = new Thread(() -> {
            final List<MediaFolder> result = queryFolders();
            mainHandler.post(() -> onFoldersLoaded(result, previousId));
        }, TAG);
        // Daemon, so a query still running never keeps the process alive.
        thread.setDaemon(true);
        thread.start();
    }

    public final void onFoldersLoaded(List<MediaFolder> result, int previousId) {
        folders = result;
        // Safe: queryFolders always puts the all-media folder first, even when the query fails or
        // finds nothing.
        MediaFolder current = result.get(0);
        for (MediaFolder folder : result) {
            if (folder.folderId == previousId) {
                current = folder;
                break;
            }
        }
        currentFolder = current;
        // The test is on the chosen folder, so the folder listener also fires when the all-media
        // folder was already the one shown before.
        if (current.folderId == -1 && folderSelectedListener != null) {
            folderSelectedListener.onFolderSelected();
        }
        if (albumLoadedListener != null) {
            albumLoadedListener.onAlbumLoaded();
        }
    }

    @SuppressWarnings("deprecation")
    public final List<MediaFolder> queryFolders() {
        MediaFolder all = new MediaFolder();
        all.folderId = -1;
        all.folderPath = "";
        Map<Integer, MediaFolder> buckets = new LinkedHashMap<>();

        Uri base = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
        String[] projection = {
                MediaStore.Images.Media._ID,
                MediaStore.Images.Media.DATA,
                MediaStore.Images.Media.BUCKET_ID,
                MediaStore.Images.Media.BUCKET_DISPLAY_NAME
        };
        ContentResolver resolver = context.getContentResolver();
        // Newest first, so each album's mediaList and its displayName (the path of its first
        // image) start with its latest picture.
        try (Cursor cursor = resolver.query(base, projection, null, null,
                MediaStore.Images.Media.DATE_ADDED + " DESC")) {
            // A null cursor skips the loop and yields just the empty all-media folder.
            while (cursor != null && cursor.moveToNext()) {
                MediaInfo info = new MediaInfo();
                // Column indices 0 to 3 follow the projection order, so both must change together.
                info.id = cursor.getInt(0);
                info.mediaType = MEDIA_TYPE_IMAGE;
                info.path = cursor.getString(1);
                // Content uri built from the row id, e.g. id 42 gives the images uri ending in
                // "/42".
                info.uri = ContentUris.withAppendedId(base, info.id).toString();
                int bucketId = cursor.getInt(2);
                String bucketName = cursor.getString(3);

                MediaFolder folder = buckets.get(bucketId);
                if (folder == null) {
                    folder = new MediaFolder();
                    folder.folderId = bucketId;
                    // Without a bucket name the parent folder's name is used, e.g.
                    // "/DCIM/Camera/x.jpg" gives "Camera".
                    folder.folderPath = bucketName != null ? bucketName : parentName(info.path);
                    folder.displayName = info.path;
                    // LinkedHashMap keeps albums in the order their newest image appears.
                    buckets.put(bucketId, folder);
                }
                addMedia(folder, info);
                if (all.displayName == null) {
                    all.displayName = info.path;
                }
                addMedia(all, info);
            }
        } catch (RuntimeException e) {
            // Rows read before the failure are kept and returned.
            Log.e(TAG, "query images failed", e);
        }

        List<MediaFolder> result = new ArrayList<>();
        result.add(all);
        result.addAll(buckets.values());
        return result;
    }

    public static void addMedia(MediaFolder folder, MediaInfo info) {
        folder.mediaList.add(info);
        folder.imageCount++;
        // Both counts rise together because only images are queried.
        folder.totalCount++;
    }

    public static String parentName(String path) {
        if (path == null) {
            return "";
        }
        File parent = new File(path).getParentFile();
        // A path with no parent folder gives an empty name.
        return parent == null ? "" : parent.getName();
    }

    public interface OnFolderSelectedListener {
        void onFolderSelected();
    }

    public interface OnAlbumLoadedListener {
        void onAlbumLoaded();
    }
}
