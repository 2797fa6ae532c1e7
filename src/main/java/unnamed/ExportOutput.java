/*
 * Names the format of a chosen output and appends a description of it to a StringBuilder.
 */
package unnamed;

/**
 * The form documents are exported in, as chosen in the export wizard: JSON options, CSV fields,
 * SQL table mapping, mongodump options, or another collection.
 */
public interface ExportOutput {

	ExportField getFormat();

	/**
	 * Appends to the given builder rather than returning text.
	 */
	void describe(StringBuilder sb);
}
