/*
 * Marks an item as LOCAL or REMOTE; prepareLocal acts only on REMOTE items.
 */
package app.poster.model;

public enum SourceType {
    LOCAL(1),
    REMOTE(2);

    SourceType(int value) {

    }
}
