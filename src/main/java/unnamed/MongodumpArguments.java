/*
 * Holds mongodump's options as an ArgumentList and reports them as a BSON folder export.
 */
package unnamed;

/**
 * The mongodump options chosen in the export wizard.
 */
public class MongodumpArguments extends ArgumentList implements ExportOutput {

	public MongodumpArguments(ServerCapabilities capabilities) {
		super(capabilities);
	}

	@Override
	public ExportField getFormat() {
		return ExportField.BSON_FOLDER;
	}

	@Override
	public void describe(StringBuilder sb) {
		sb.append("Export with mongodump");
		// Example: options --gzip and --oplog give "Export with mongodump, options: --gzip
		// --oplog".
		if (!isEmpty()) {
			sb.append(", options:");
			forEach(a -> sb.append(' ').append(a));
		}
		sb.append("\n");
	}
}
