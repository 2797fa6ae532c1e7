/*
 * Singleton export target for the clipboard that holds no data and only supplies fixed description
 * lines and a display name.
 */
package unnamed;

public final class ClipboardTarget extends ExportTarget {

    private static ClipboardTarget instance = new ClipboardTarget();

    protected ClipboardTarget() {
        // Passes null data, so the toString override below keeps the base class's data.toString()
        // from ever being reached.
        super(null);
    }

    @Override
    public void appendSaveDescription(StringBuilder sb) {
        sb.append("Save to clipboard\n");
    }

    @Override
    public void appendImportDescription(StringBuilder sb) {
        sb.append("\tImport from clipboard.\n");
    }

    public static ExportTarget getInstance() {
        return instance;
    }

    @Override
    public String toString() {
        return "Clipboard";
    }

}
