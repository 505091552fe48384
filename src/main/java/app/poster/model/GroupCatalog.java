/*
 * Maps a key string to a list of id-and-title entries; the map is created empty, so it is never
 * null after construction.
 */
package app.poster.model;

import java.util.HashMap;
import java.util.List;

public class GroupCatalog {
    public HashMap<String, List<GroupEntry>> groups;

    public GroupCatalog() {
        groups = new HashMap<>();
    }

    public static class GroupEntry {
        public String id;
        public String title;
    }

}
