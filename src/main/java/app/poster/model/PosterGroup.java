/*
 * Checkable, named group of posters. setItems replaces the group's own list contents with a copy
 * of the given list and does not update count.
 */
package app.poster.model;

import java.util.ArrayList;
import java.util.List;

public class PosterGroup extends SelectableItem {
    public int count;
    public List<PosterData> items;

    public List<PosterData> getItems() {
        return items;
    }

    public void setItems(List<PosterData> lst) {
        if (items == null) {
            items = new ArrayList<PosterData>();
        }
        items.clear();
        items.addAll(lst);
    }
}
