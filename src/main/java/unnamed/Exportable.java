/*
 * Contract between a results view and the export code that runs its export.
 */
package unnamed;

/**
 * A view whose results can be exported. exportResults opens the export and reports whether
 * anything was exported; exportWith passes on a change of the export's state.
 */
public interface Exportable {

	boolean exportResults();

	void exportWith(ExportMode mode);
}
