/*
 * Holds the file-dialog filters, with names and extensions in matching order, and the export
 * dialog's default size hint.
 */
package unnamed;

public class ExportDialogDefaults {
	public static final String[] FILTER_EXTENSIONS = { "*.uri", "*.txt", "*" };
	public static final String[] FILTER_NAMES = { "Connection URI files (*.uri)", "Text files (*.txt)", "All files (*)" };

	protected static GridDataBuilder createLayoutData() {
		return GridDataBuilder.defaultBuilder().grab(true, true).hint(700, 350);
	}
}
