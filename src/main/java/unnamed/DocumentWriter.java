/*
 * Converts a node to driver objects through BsonConverter, then lays out maps and collections
 * itself with braces, brackets and four more spaces of indent per level. Each scalar is handed to
 * the driver's shell-mode JSON writer, so types such as dates and ObjectIds print in shell syntax.
 */
package unnamed;

import com.mongodb.BasicDBObject;

import java.util.Collection;
import java.util.Map;

import org.bson.json.JsonMode;
import org.bson.json.JsonWriterSettings;

/**
 * Writes document-model nodes as indented shell JSON, the form the editors show, for example a
 * view's pipeline as the text of an aggregate call.
 */
public class DocumentWriter {

	private static final DocumentWriter INSTANCE = new DocumentWriter();

	private static final JsonWriterSettings SHELL = JsonWriterSettings.builder().outputMode(JsonMode.SHELL).build();

	public static DocumentWriter getInstance() {
		return INSTANCE;
	}

	/**
	 * Arrays and embedded documents are converted whole; any other node gives its plain value, and
	 * a null node writes the value null.
	 */
	public void write(ComparisonNode node, StringBuilder out, DocumentWriteMode mode) {
		final Object value;
		if (node instanceof ArrayField) {
			value = BsonConverter.toDBList((ArrayField) node);
		} else if (node instanceof EmbeddedDocument) {
			value = BsonConverter.toDBObject((EmbeddedDocument) node);
		} else {
			value = node == null ? null : node.getValue();
		}
		writeValue(value, out, "");
	}

	private void writeValue(Object value, StringBuilder out, String indent) {
		if (value instanceof Map) {
			Map<?, ?> map = (Map<?, ?>) value;
			if (map.isEmpty()) {
				out.append("{}");
				return;
			}
			out.append("{\n");
			int i = 0;
			for (Map.Entry<?, ?> entry : map.entrySet()) {
				out.append(indent).append("    ").append(quote(String.valueOf(entry.getKey()))).append(" : ");
				writeValue(entry.getValue(), out, indent + "    ");
				// A comma follows every entry but the last: with three entries i becomes 1, 2 and
				// 3, and only the third gets a bare newline.
				out.append(++i < map.size() ? ",\n" : "\n");
			}
			out.append(indent).append('}');
		} else if (value instanceof Collection) {
			Collection<?> list = (Collection<?>) value;
			if (list.isEmpty()) {
				out.append("[]");
				return;
			}
			out.append("[\n");
			int i = 0;
			for (Object element : list) {
				out.append(indent).append("    ");
				writeValue(element, out, indent + "    ");
				out.append(++i < list.size() ? ",\n" : "\n");
			}
			out.append(indent).append(']');
		} else {
			// One field written by the driver's JSON writer, less the field around it.
			String json = new BasicDBObject("v", value).toJson(SHELL);
			// For a value of 5 the driver writes something like {"v": 5}; the text between the
			// first colon and the last brace, trimmed, is 5. The key holds no colon, so colons or
			// braces inside a string value stay inside the cut.
			out.append(json.substring(json.indexOf(':') + 1, json.lastIndexOf('}')).trim());
		}
	}

	/**
	 * Lets the driver escape the name: the JSON of {name: 1}, cut after the opening brace and
	 * before the last colon, is the quoted name, even when the name itself holds colons.
	 */
	private static String quote(String name) {
		String json = new BasicDBObject(name, 1).toJson();
		return json.substring(1, json.lastIndexOf(':')).trim();
	}
}
