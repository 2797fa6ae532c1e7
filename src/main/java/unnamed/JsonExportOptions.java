package unnamed;

/**
 * A JSON style, with commas between the documents and/or the documents wrapped in an array.
 */
public class JsonExportOptions implements ExportOutput {
	private final ExportField format;
	public boolean commaSeparated;
	public boolean arrayWrapped;

	public JsonExportOptions(ExportField format) {
		this.format = format;
	}

	@Override
	public ExportField getFormat() {
		return format;
	}

	@Override
	public void describe(StringBuilder sb) {
		sb.append("Export format:\n\t");
		switch (format) {
			case JSON_MONGOEXPORT:
			case JSON_MONGOEXPORT_STRICT:
				sb.append("JSON - mongoexport");
				break;
			case JSON_SIMPLE_MULTILINE:
				sb.append("JSON - simple");
				break;
			default:
				sb.append("JSON - mongo shell");
		}
		if (arrayWrapped) {
			sb.append(", as document array");
		}
		if (commaSeparated) {
			sb.append(", with commas between documents");
		}
		sb.append("\n");
	}
}
