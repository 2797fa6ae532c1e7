package unnamed;

/**
 * A tab that only shows documents: the Edit menu's Paste never goes to it, even when it is also
 * a collection panel.
 */
public interface EditorView {
}
