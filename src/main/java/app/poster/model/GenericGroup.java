/*
 * Named, checkable group of items of any type. setItems copies the given list into the group's own
 * list and creates that list on first use.
 */
package app.poster.model;

import java.util.ArrayList;
import java.util.List;

public class GenericGroup<T> extends SelectableItem {
    public int count;
    public List<T> items;

    public List<T> getItems() {
        return items;
    }

    public void setItems(List<T> lst) {
        if (items == null) {
            items = new ArrayList<T>();
        }
        // Clearing first makes each call replace the contents rather than append; count is not
        // updated here.
        items.clear();
        items.addAll(lst);
    }
}
