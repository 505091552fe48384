/*
 * Base class giving groups a name and a checked flag.
 */
package app.poster.model;

public class SelectableItem {
    public String name;
    public boolean checked;
}
