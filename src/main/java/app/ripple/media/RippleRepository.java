package app.ripple.media;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import app.imaging.CacheManager;
import app.poster.model.GroupCatalog;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * The user's works shown as ripples on the home screen: entries of (work id, image path), newest
 * first, kept as JSON in the app's key-value store. The images live in FileUtil's ripple folder.
 */
public class RippleRepository {
    private static final String KEY_WORKS = "ripple_works";
    private static final RippleRepository INSTANCE = new RippleRepository();

    public static RippleRepository getInstance() {
        return INSTANCE;
    }

    /** Works whose image file still exists, newest first. Entries whose file is gone are dropped. */
    public synchronized List<GroupCatalog.GroupEntry> getWorks() {
        List<GroupCatalog.GroupEntry> works = load();
        boolean changed = false;
        for (Iterator<GroupCatalog.GroupEntry> iter = works.iterator(); iter.hasNext(); ) {
            GroupCatalog.GroupEntry entry = iter.next();
            if (TextUtils.isEmpty(entry.title) || !new File(entry.title).isFile()) {
                iter.remove();
                changed = true;
            }
        }
        if (changed) {
            save(works);
        }
        return works;
    }

    /** Adds the work at the front; an entry with the same id is replaced. */
    public synchronized void addWork(String id, String title) {
        List<GroupCatalog.GroupEntry> works = load();
        removeById(works, id, title);
        GroupCatalog.GroupEntry entry = new GroupCatalog.GroupEntry();
        entry.id = id;
        entry.title = title;
        works.add(0, entry);
        save(works);
    }

    /** Removes the work and deletes its ripple image. */
    public synchronized void deleteWork(String id) {
        List<GroupCatalog.GroupEntry> works = load();
        if (removeById(works, id, null)) {
            save(works);
        }
    }

    /** Removes the entries with this id and deletes their images, except the file at keepPath. */
    private boolean removeById(List<GroupCatalog.GroupEntry> works, String id, String keepPath) {
        boolean removed = false;
        for (Iterator<GroupCatalog.GroupEntry> iter = works.iterator(); iter.hasNext(); ) {
            GroupCatalog.GroupEntry entry = iter.next();
            if (TextUtils.equals(entry.id, id)) {
                if (!TextUtils.equals(entry.title, keepPath)) {
                    FileUtil.deleteRipple(entry);
                }
                iter.remove();
                removed = true;
            }
        }
        return removed;
    }

    private List<GroupCatalog.GroupEntry> load() {
        String json = CacheManager.getInstance().getString(KEY_WORKS, "");
        List<GroupCatalog.GroupEntry> works = null;
        if (!TextUtils.isEmpty(json)) {
            try {
                works = new Gson().fromJson(json, new TypeToken<List<GroupCatalog.GroupEntry>>() {
                }.getType());
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return works != null ? works : new ArrayList<GroupCatalog.GroupEntry>();
    }

    private void save(List<GroupCatalog.GroupEntry> works) {
        CacheManager.getInstance().putString(KEY_WORKS, new Gson().toJson(works));
    }
}
