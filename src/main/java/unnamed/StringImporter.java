/*
 * Feeds a fixed string to the chunked importer in slices of 65536 characters, tracking the
 * position in offset.
 */
package unnamed;

public class StringImporter extends ChunkedImporter {
	
	protected final String text;
	protected int offset = 0;
	
	public StringImporter(String text, IdConflictPolicy policy, DatabaseConnection connectionProvider, String database, String collection, ImportListener listener) {
		super(connectionProvider, database, collection, policy, listener);
		this.text = text;
	}

	@Override
	protected void init() {
		totalSize = text.length();
		processedSize = 0;
	}

	@Override
	protected String nextChunk() {
		// For example, 100000 characters give 65536, then 34464, then an empty string that marks
		// the end.
		int end = Math.min(offset + 65536, text.length());
		if (offset >= end) {
			return "";
		}
		String piece = text.substring(offset, end);
		offset = end;
		return piece;
	}

}
