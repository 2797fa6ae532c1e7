/*
 * Mutable pair of public ints, a selected index and a button index, with no behaviour of its own.
 */
package unnamed;

public class DialogResult {
    public int selectedIndex;
    public int buttonIndex;
}
