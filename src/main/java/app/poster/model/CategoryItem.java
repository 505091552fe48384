/*
 * Pairs a category string with an item name. The nested enum gives each category constant a fixed
 * string, and the constructor stores that string rather than the enum. The class is Serializable,
 * so whole items can go through Java serialization.
 */
package app.poster.model;

import java.io.Serializable;

public class CategoryItem implements Serializable {
    public String category;
    public String name;

    public CategoryItem(CategoryType _category, String _name) {
        // A null category throws NullPointerException here, because getValue is called on it.
        category = _category.getValue();
        name = _name;
    }

    public void setName(String _name) {
        this.name = _name;
    }

    public enum CategoryType {
        FRAME("frame"),
        SCENE("scene"),
        WALL("wall"),
        COLOR("color"),
        PAPER("paper"),
        CROPSHAPE("cropShape"),
        POSTER("poster");

        public String value;

        CategoryType(String _value) {
            value = _value;
        }

        public String getValue() {
            return value;
        }
    }
}
