/*
 * Serves thumbnails first from an 8 MB memory cache, and otherwise from two background threads
 * that read MediaStore and post results through a main-thread handler. A cache hit calls back at
 * once on the caller's thread, while a miss calls back later on the main thread. A failed read is
 * logged and dropped, so that callback never fires, and the caller must handle a thumbnail that
 * does not arrive.
 */
package app.media.picker;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.provider.MediaStore;
import android.util.Log;
import android.util.LruCache;
import android.util.Size;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Loads MediaStore thumbnails off the main thread and hands them back on it. Each result carries
 * the key from getRequestKey(mediaType, id), so a view can check it still waits for that item.
 * Nothing is handed back when no thumbnail can be made.
 */
public class ThumbnailLoader {

    public static final String TAG = "ThumbnailLoader";
    public static final int MEDIA_TYPE_VIDEO = 3;

    public final ContentResolver resolver;
    public final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * Two daemon threads, so they do not keep the process alive; requests beyond two wait in the
     * pool's queue.
     */
    public final ExecutorService executor = Executors.newFixedThreadPool(2, runnable -> {
        Thread thread = new Thread(runnable, TAG);
        thread.setDaemon(true);
        return thread;
    });
    /**
     * sizeOf counts each bitmap's bytes against the 8 MB limit: a 512x384 bitmap at 4 bytes per
     * pixel takes 786432 bytes, so about ten of them fit before the least recently used are
     * evicted.
     */
    public final LruCache<Integer, Bitmap> cache = new LruCache<Integer, Bitmap>(8 * 1024 * 1024) {
        @Override
        protected int sizeOf(Integer key, Bitmap value) {
            return value.getByteCount();
        }
    };

    public ThumbnailLoader(Context context) {
        resolver = context.getApplicationContext().getContentResolver();
    }

    public static int getRequestKey(int mediaType, int id) {
        // For example, mediaType 3 with id 10 gives 10 * 31 + 3 = 313.
        return id * 31 + mediaType;
    }

    /**
     * mediaType 3 reads a video thumbnail, any other value an image thumbnail. kind is a
     * MediaStore thumbnail kind: MICRO_KIND (3) gives a 96 px square, anything else MINI_KIND.
     */
    public void loadThumbnail(final int mediaType, final int id, final int kind, final Callback callback) {
        final int key = getRequestKey(mediaType, id);
        // Doubling the key and adding 1 for micro keeps both sizes of one item apart in the cache:
        // key 313 is cached as 626 for the mini size and 627 for micro.
        final int cacheKey = key * 2 + (kind == MediaStore.Images.Thumbnails.MICRO_KIND ? 1 : 0);
        Bitmap cached = cache.get(cacheKey);
        if (cached != null) {
            callback.onThumbnailLoaded(key, cached);
            return;
        }
        executor.execute(() -> {
            final Bitmap bitmap = readThumbnail(mediaType, id, kind);
            // A null bitmap is neither cached nor posted, so the same item is read again on the
            // next request.
            if (bitmap == null) {
                return;
            }
            cache.put(cacheKey, bitmap);
            mainHandler.post(() -> callback.onThumbnailLoaded(key, bitmap));
        });
    }

    @SuppressWarnings("deprecation")
    public final Bitmap readThumbnail(int mediaType, int id, int kind) {
        boolean video = mediaType == MEDIA_TYPE_VIDEO;
        boolean micro = kind == MediaStore.Images.Thumbnails.MICRO_KIND;
        try {
            // From Android 10, ContentResolver.loadThumbnail scales to the requested size. Older
            // versions use the deprecated Thumbnails API with the matching kind.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                Uri base = video ? MediaStore.Video.Media.EXTERNAL_CONTENT_URI : MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
                Size size = micro ? new Size(96, 96) : new Size(512, 384);
                return resolver.loadThumbnail(ContentUris.withAppendedId(base, id), size, null);
            }
            int thumbKind = micro ? MediaStore.Images.Thumbnails.MICRO_KIND : MediaStore.Images.Thumbnails.MINI_KIND;
            if (video) {
                return MediaStore.Video.Thumbnails.getThumbnail(resolver, id, thumbKind, null);
            }
            return MediaStore.Images.Thumbnails.getThumbnail(resolver, id, thumbKind, null);
        } catch (Exception e) {
            Log.w(TAG, "no thumbnail for " + id + ": " + e);
            return null;
        }
    }

    public interface Callback {
        void onThumbnailLoaded(int requestKey, Bitmap thumbnail);
    }
}
