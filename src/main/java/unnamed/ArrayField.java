/*
 * A Container of type ARRAY whose children list holds the elements by position, each element's
 * name being its index as a string. Elements are appended, or put at a numeric key with the list
 * padded by null slots, or removed; after removals compact renames the rest to match their new
 * positions.
 */
package unnamed;

import java.util.List;

/**
 * An array node. Each element is named by its index ("0", "1", ...).
 */
public class ArrayField extends Container {

    public ArrayField(String name) {
        super(name, ValueType.ARRAY);
    }

    /**
     * An array with size empty slots, to be filled with put.
     */
    public ArrayField(String name, int size) {
        // Each null placeholder counts toward size; with size 3 the list is [null, null, null]
        // until put fills the slots.
        this(name);
        for( int i = 0; i < size; i++ ) {
            children.add(null);
        }
    }

    public List<ComparisonNode> getElements() {
        return children;
    }

    /**
     * Appends the element and names it by its index.
     */
    public void addElement(ComparisonNode element) {
        // The name is taken before the add, so with two elements the new one is named "2",
        // matching the index it lands at.
        element.setName(String.valueOf(children.size()));
        addChild(element);
    }

    /**
     * Puts the element at the index the key names, growing the array as needed.
     */
    public void put(String key, ComparisonNode element) {
        // A key that is not a number throws NumberFormatException before anything changes.
        int index = Integer.parseInt(key);
        // Pads with nulls up to the index: key "3" on an empty array adds four nulls, then slot 3
        // is replaced.
        while( children.size() <= index ) {
            children.add(null);
        }
        element.setName(key);
        // The parent is set by hand because set replaces the slot instead of going through
        // addChild.
        element.setParent(this);
        children.set(index, element);
    }

    public int size() {
        return children.size();
    }

    public boolean isEmpty() {
        return children.isEmpty();
    }

    public ComparisonNode get(int index) {
        return children.get(index);
    }

    public ComparisonNode remove(int index) {
        return children.remove(index);
    }

    /**
     * Removes the element at the index; the names of later elements are fixed by compact.
     */
    public void removeAt(int index) {
        // Later elements shift down one slot but keep their old names until compact runs.
        remove(index);
    }

    /**
     * Renames the elements by their index again, after removals.
     */
    public void compact() {
        for( int i = 0; i < children.size(); i++ ) {
            // Null slots are skipped, yet they still count toward the indexes of the elements
            // after them.
            if( children.get(i) != null ) {
                children.get(i).setName(String.valueOf(i));
            }
        }
    }

    public ComparisonNode getFirstElement() {
        return children.isEmpty() ? null : children.get(0);
    }

    public ComparisonNode getLastElement() {
        return children.isEmpty() ? null : children.get(children.size() - 1);
    }

    @Override
    public ComparisonNode getChild(String name) {
        try {
            int index = Integer.parseInt(name);
            // A name that is not a number, or is out of range, gives null; an unfilled null slot
            // also gives null.
            return index >= 0 && index < children.size() ? children.get(index) : null;
        }
        catch( NumberFormatException ex ) {
            return null;
        }
    }

    @Override
    public String toString() {
        return "[ " + children.size() + (children.size() == 1 ? " element ]" : " elements ]");
    }
}
