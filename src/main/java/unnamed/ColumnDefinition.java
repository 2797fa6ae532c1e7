/*
 * Plain holder for a column's name, default value, width and order. The two-argument constructor
 * sets width and order to zero.
 */
package unnamed;

class ColumnDefinition {
    String name;
    String defaultValue;
    int width;
    int order;

    ColumnDefinition(String name, String value, int width, int order) {
        this.name = name;
        this.defaultValue = value;
        this.width = width;
        this.order = order;
    }

    ColumnDefinition(String name, String value) {
        this(name, value, 0, 0);
    }
}
