/*
 * Scans a script character by character, skipping strings and comments, and acts on only two
 * things: the excluded-stages variable and words that start a db call. Nested texts such as
 * documents and arrays are read by separate inner parsers over the substring, which share the
 * error and aggregation lists. parse gathers the aggregations locally and hands them to the
 * caller's list only after the whole script was read without a syntax error, merging the excluded
 * stages into each one. pos is the only moving cursor, and every reader advances it.
 */
package unnamed;

import com.mongodb.BasicDBObject;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Reads aggregate queries from a script such as AggregationComposite.buildScript writes:
 * {@code db.coll.aggregate([ {op: spec}, ... ], {options})}, also {@code db["coll"]} and
 * {@code db.getCollection("coll")}, and the list of excluded stages kept in the
 * {@value #DISABLED_STAGES} variable. Each stage keeps its specification as the script's text.
 * Syntax errors go to {@link #getSyntaxErrors()}, other faults of an aggregate call to the error
 * list, and each aggregate found to the aggregation list.
 */
public class AggregationScriptParser extends ScriptParser {

	/**
	 * The name of the script variable that holds the excluded stages; parse matches it only as a
	 * whole identifier.
	 */
	static final String DISABLED_STAGES = "__3t_MongoChef_disabled_aggregation_stages";

	private final String script;
	/**
	 * Shared with the inner parsers, so faults found in nested texts land in the caller's list.
	 */
	private final List<AggregationParseException> errors;
	private final List<ParsedAggregation> aggregations;
	/**
	 * Filled by parseDisabledStages and merged into every aggregation at the end of parse.
	 */
	private final List<PipelineStage> disabledStages = new ArrayList<>();
	/**
	 * Offset of the next unread character of script.
	 */
	private int pos;

	public AggregationScriptParser(AggregationComposite editor, String script, boolean viewMode,
			List<AggregationParseException> errors, List<ParsedAggregation> aggregations) {
		// A null script is read as empty text, so parse finds nothing in it.
		this.script = script == null ? "" : script;
		this.errors = errors;
		this.aggregations = aggregations;
	}

	/** A fault in the script's syntax, at the offset it was found. */
	private static class SyntaxError extends Exception {
		/**
		 * An offset into the text being read; lineOf turns it into a line number counted from 1.
		 */
		final int offset;

		SyntaxError(String message, int offset) {
			super(message);
			this.offset = offset;
		}
	}

	@Override
	public void parse() {
		// Starts from the beginning on every call.
		pos = 0;
		final List<ParsedAggregation> found = new ArrayList<>();
		try {
			while (true) {
				skipSpace();
				if (pos >= script.length()) {
					break;
				}
				char c = script.charAt(pos);
				// Identifiers are read whole, so the db inside a longer name such as mydb is not
				// taken as a call.
				if (Character.isJavaIdentifierStart(c)) {
					String word = readIdentifier();
					if (word.equals(DISABLED_STAGES)) {
						parseDisabledStages();
					} else if (word.equals("db")) {
						ParsedAggregation aggregation = parseCollectionCall();
						if (aggregation != null) {
							found.add(aggregation);
						}
					}
				} else if (c == '"' || c == '\'') {
					// Strings are skipped whole, so a string holding something like
					// db.x.aggregate( is never parsed.
					readString();
				} else {
					// Any other character, such as an operator or a semicolon, is stepped over one
					// at a time.
					pos++;
				}
			}
		} catch (SyntaxError e) {
			// One syntax error ends the parse: nothing found so far reaches the aggregation list.
			syntaxErrors.add("line " + lineOf(e.offset) + ": " + e.getMessage());
			return;
		}
		for (ParsedAggregation aggregation : found) {
			// Merging waits until the whole script is read, because the excluded-stages variable
			// may come after the aggregate call; every aggregation gets the same excluded stages.
			aggregations.add(new ParsedAggregation(aggregation.first, mergeDisabled(aggregation.second), aggregation.options));
		}
	}

	/** Puts the excluded stages back at their numbers among the included ones. */
	private List<PipelineStage> mergeDisabled(List<PipelineStage> enabled) {
		// Example: enabled A and B plus excluded X numbered 2 give 3 slots; X takes slot 2, A
		// takes slot 1 and B slot 3, so the result is A, X, B, renumbered 1 to 3.
		final int total = enabled.size() + disabledStages.size();
		final PipelineStage[] slots = new PipelineStage[total];
		final List<PipelineStage> rest = new ArrayList<>();
		for (PipelineStage stage : disabledStages) {
			// A number out of range, 0 included, or one already taken by an earlier excluded stage
			// loses its place, and that stage goes to the end.
			if (stage.number >= 1 && stage.number <= total && slots[stage.number - 1] == null) {
				slots[stage.number - 1] = stage;
			} else {
				rest.add(stage);
			}
		}
		int next = 0;
		for (PipelineStage stage : enabled) {
			// next never runs past the array: there are exactly as many slots as stages, so a free
			// one always remains.
			while (slots[next] != null) {
				next++;
			}
			slots[next] = stage;
		}
		for (PipelineStage stage : rest) {
			while (slots[next] != null) {
				next++;
			}
			slots[next] = stage;
		}
		final List<PipelineStage> stages = new ArrayList<>();
		for (int i = 0; i < total; i++) {
			// Numbers are rewritten to the final positions, so the numbers the stages had before
			// are replaced.
			slots[i].number = i + 1;
			stages.add(slots[i]);
		}
		return stages;
	}

	private void parseDisabledStages() throws SyntaxError {
		skipSpace();
		// The variable must be assigned a literal array right after its name; anything else, such
		// as a reference, is a syntax error.
		expect('=');
		skipSpace();
		expect('[');
		for (String element : readList(']')) {
			Map<String, String> entry = readObject(element);
			// An element that is not a document, or that has no source, is reported and skipped;
			// the rest of the list is still read.
			if (entry == null || !entry.containsKey("source")) {
				errors.add(new AggregationParseException("An excluded stage must be a document with a stage number and a source"));
				continue;
			}
			// The temporary number only labels an error from toStage; the real number is read from
			// the stage field below.
			PipelineStage stage = toStage(entry.get("source"), disabledStages.size() + 1);
			if (stage == null) {
				continue;
			}
			try {
				// A missing stage field gives 0, and so does text that does not parse: a quoted
				// "3" keeps its quotes in the value text and also gives 0; mergeDisabled then
				// moves such stages to the end.
				stage.number = Integer.parseInt(entry.getOrDefault("stage", "0").trim());
			} catch (NumberFormatException e) {
				stage.number = 0;
			}
			// Marked as excluded, so the stage keeps that state after merging.
			stage.enabled = false;
			disabledStages.add(stage);
		}
	}

	/** After "db": a collection reference followed by .aggregate(...); null for other calls. */
	private ParsedAggregation parseCollectionCall() throws SyntaxError {
		skipSpace();
		String collection;
		// Three reference forms are read: db.name, db.getCollection("name") and db["name"]; for
		// db.name the identifier itself is the collection.
		if (peek('.')) {
			pos++;
			skipSpace();
			collection = readIdentifier();
			if (collection.equals("getCollection")) {
				skipSpace();
				// getCollection without a call after it is not an aggregate reference, and the
				// scan goes on.
				if (!peek('(')) {
					return null;
				}
				pos++;
				skipSpace();
				collection = readString();
				skipSpace();
				expect(')');
			}
		} else if (peek('[')) {
			pos++;
			skipSpace();
			collection = readString();
			skipSpace();
			expect(']');
		} else {
			// Anything else after db, such as an assignment, is ignored without an error.
			return null;
		}
		skipSpace();
		// A reference with no method, or with a method other than aggregate, returns null; parse
		// goes on from here, so the arguments of that other call are scanned as ordinary script.
		if (!peek('.')) {
			return null;
		}
		pos++;
		skipSpace();
		if (!readIdentifier().equals("aggregate")) {
			return null;
		}
		skipSpace();
		// Once aggregate is seen, a missing '(' or unbalanced arguments are syntax errors.
		expect('(');
		List<String> arguments = readList(')');

		final List<PipelineStage> stages = new ArrayList<>();
		Map options = new LinkedHashMap();
		// When the first argument is an array text, it holds the stages and the second argument
		// the options; any further arguments are ignored.
		if (!arguments.isEmpty() && arguments.get(0).startsWith("[")) {
			for (String element : listOf(arguments.get(0))) {
				// Numbers follow the stages already kept, so a rejected element leaves no gap, and
				// its error names the number it would have had.
				PipelineStage stage = toStage(element, stages.size() + 1);
				if (stage != null) {
					stages.add(stage);
				}
			}
			if (arguments.size() > 1) {
				options = toOptions(arguments.get(1));
			}
		} else {
			// The old form passes each stage as its own argument.
			for (String element : arguments) {
				PipelineStage stage = toStage(element, stages.size() + 1);
				if (stage != null) {
					stages.add(stage);
				}
			}
		}
		return new ParsedAggregation(collection, stages, options);
	}

	private Map toOptions(String text) {
		// The options must be a literal document; a variable or a call is reported and replaced by
		// empty options.
		if (!text.startsWith("{")) {
			errors.add(new AggregationParseException("The aggregate options must be a document"));
			return new LinkedHashMap();
		}
		try {
			// Comments are stripped first, because BasicDBObject.parse reads JSON-like text and
			// not script; a parse failure becomes an error and empty options.
			return BasicDBObject.parse(stripComments(text));
		} catch (RuntimeException e) {
			errors.add(new AggregationParseException("Invalid aggregate options: " + e.getMessage()));
			return new LinkedHashMap();
		}
	}

	/** A stage from the text of a one-field document; null (with an error) otherwise. */
	private PipelineStage toStage(String text, int number) throws SyntaxError {
		Map<String, String> fields = readObject(text);
		// Empty documents and documents with two operators are both refused, for example {$match:
		// {}, $limit: 5}.
		if (fields == null || fields.size() != 1) {
			errors.add(new AggregationParseException("Stage " + number + " must be a document with exactly one operator"));
			return null;
		}
		Map.Entry<String, String> field = fields.entrySet().iterator().next();
		// The operator name becomes the stage's key, and its value text, with the script's
		// indentation removed, becomes the specification.
		return new PipelineStage(number, field.getKey(), unindent(field.getValue()));
	}

	/** The fields of a document's text, each with its value's text; null if it isn't a document. */
	private Map<String, String> readObject(String text) throws SyntaxError {
		if (!text.startsWith("{")) {
			return null;
		}
		// Errors thrown directly below use this outer position; errors from the inner parser's own
		// readers carry offsets within text.
		final int savedPos = pos;
		Map<String, String> fields = new LinkedHashMap<>();
		// A separate parser over the document's text, starting after its '{', leaves this parser's
		// position untouched.
		AggregationScriptParser inner = new AggregationScriptParser(null, text, false, errors, aggregations);
		inner.pos = 1;
		while (true) {
			inner.skipSpace();
			if (inner.pos >= text.length()) {
				throw new SyntaxError("unterminated document", savedPos);
			}
			if (inner.peek('}')) {
				break;
			}
			String name;
			// A name may be quoted in either quote style or be a bare identifier, which may start
			// with $.
			if (inner.peek('"') || inner.peek('\'')) {
				name = inner.readString();
			} else {
				name = inner.readIdentifier();
				if (name.isEmpty()) {
					throw new SyntaxError("field name expected", savedPos);
				}
			}
			inner.skipSpace();
			inner.expect(':');
			inner.skipSpace();
			// A repeated name keeps its first position but takes the last value, as
			// LinkedHashMap.put does.
			fields.put(name, inner.readValue());
			inner.skipSpace();
			// After a value only a comma or '}' can follow, since readValue stops at nothing else;
			// text after the closing '}' is not read.
			if (inner.peek(',')) {
				inner.pos++;
			}
		}
		return fields;
	}

	/**
	 * The fields of a document's text (comments allowed), each with its value's text; fails with
	 * an IllegalArgumentException on text that isn't a document.
	 */
	static Map<String, String> fieldsOf(String documentText) {
		// Trimmed so that a leading blank does not make a document look like something else.
		AggregationScriptParser parser = new AggregationScriptParser(null, documentText.trim(), false, new ArrayList<>(), new ArrayList<>());
		try {
			Map<String, String> fields = parser.readObject(parser.script);
			if (fields == null) {
				throw new IllegalArgumentException("not a document");
			}
			return fields;
		} catch (SyntaxError e) {
			throw new IllegalArgumentException(e.getMessage());
		}
	}

	/** The syntax error of a JavaScript text's brackets, strings and comments, or null. */
	static String checkBrackets(String source) {
		AggregationScriptParser parser = new AggregationScriptParser(null, source, false, new ArrayList<>(), new ArrayList<>());
		try {
			parser.skipSpace();
			// A top-level ',' or a stray closing bracket stops readValue and is then reported as
			// unexpected; for example, "[1] ]" fails at the second ']'.
			while (parser.pos < source.length()) {
				parser.readValue();
				parser.skipSpace();
				if (parser.pos < source.length()) {
					throw new SyntaxError("unexpected '" + source.charAt(parser.pos) + "'", parser.pos);
				}
			}
			return null;
		} catch (SyntaxError e) {
			return "line " + parser.lineOf(e.offset) + ": " + e.getMessage();
		}
	}

	private List<String> listOf(String arrayText) throws SyntaxError {
		AggregationScriptParser inner = new AggregationScriptParser(null, arrayText, false, errors, aggregations);
		// Starts after the array's opening '[', which the caller has already checked.
		inner.pos = 1;
		return inner.readList(']');
	}

	/** The texts of the comma-separated values up to the closing character, which is consumed. */
	private List<String> readList(char close) throws SyntaxError {
		List<String> values = new ArrayList<>();
		while (true) {
			skipSpace();
			if (pos >= script.length()) {
				// Running out of text before the closing character is a syntax error at the end
				// offset.
				throw new SyntaxError("'" + close + "' expected", pos);
			}
			if (peek(close)) {
				pos++;
				return values;
			}
			values.add(readValue());
			skipSpace();
			if (peek(',')) {
				pos++;
			} else if (!peek(close)) {
				// This catches a closing bracket of the wrong kind, such as ')' in a list closed
				// by ']'; a trailing comma, as in [1, 2,], is accepted.
				throw new SyntaxError("',' or '" + close + "' expected", pos);
			}
		}
	}

	/** The text of one value, up to a ',' or a closing bracket outside it. */
	private String readValue() throws SyntaxError {
		final int start = pos;
		// A stack of open brackets; each closer must match the top one, so "([)]" fails at ')'.
		final StringBuilder open = new StringBuilder();
		while (pos < script.length()) {
			char c = script.charAt(pos);
			if (c == '"' || c == '\'') {
				readString();
				continue;
			}
			if (c == '/' && pos + 1 < script.length() && (script.charAt(pos + 1) == '/' || script.charAt(pos + 1) == '*')) {
				// Comments are passed over through skipSpace but stay in the returned text, which
				// is a substring of the script.
				skipSpace();
				continue;
			}
			if (c == '{' || c == '[' || c == '(') {
				open.append(c);
			} else if (c == '}' || c == ']' || c == ')') {
				// A closer with nothing open belongs to the enclosing list or document; it ends
				// the value and is left unconsumed.
				if (open.length() == 0) {
					break;
				}
				char expected = open.charAt(open.length() - 1) == '{' ? '}' : open.charAt(open.length() - 1) == '[' ? ']' : ')';
				if (c != expected) {
					throw new SyntaxError("'" + expected + "' expected but found '" + c + "'", pos);
				}
				open.setLength(open.length() - 1);
			} else if (c == ',' && open.length() == 0) {
				break;
			}
			pos++;
		}
		if (open.length() > 0) {
			throw new SyntaxError("unclosed '" + open.charAt(open.length() - 1) + "'", start);
		}
		// The value is the raw text, trimmed, with its strings and comments kept as written.
		String value = script.substring(start, pos).trim();
		if (value.isEmpty()) {
			throw new SyntaxError("value expected", start);
		}
		return value;
	}

	private String readIdentifier() {
		int start = pos;
		// A $ is allowed in the first position, so $match is read as one word; an empty result
		// means no identifier starts here.
		while (pos < script.length() && (Character.isJavaIdentifierPart(script.charAt(pos)) || (pos == start && script.charAt(pos) == '$'))) {
			pos++;
		}
		return script.substring(start, pos);
	}

	/** A quoted string's content, with escapes resolved. */
	private String readString() throws SyntaxError {
		final int start = pos;
		if (!peek('"') && !peek('\'')) {
			throw new SyntaxError("string expected", pos);
		}
		char quote = script.charAt(pos++);
		StringBuilder text = new StringBuilder();
		while (pos < script.length()) {
			char c = script.charAt(pos++);
			if (c == quote) {
				return text.toString();
			}
			// Strings cannot span lines: a raw newline ends in an unterminated-string error.
			if (c == '\n') {
				break;
			}
			// An escape keeps the character after the backslash as it is, so \n gives the letter
			// n, not a newline.
			if (c == '\\' && pos < script.length()) {
				c = script.charAt(pos++);
			}
			text.append(c);
		}
		throw new SyntaxError("unterminated string", start);
	}

	private void skipSpace() throws SyntaxError {
		while (pos < script.length()) {
			char c = script.charAt(pos);
			if (Character.isWhitespace(c)) {
				pos++;
			} else if (script.startsWith("//", pos)) {
				while (pos < script.length() && script.charAt(pos) != '\n') {
					pos++;
				}
			} else if (script.startsWith("/*", pos)) {
				int end = script.indexOf("*/", pos + 2);
				if (end < 0) {
					// An unclosed block comment is a syntax error here, whereas stripComments
					// drops the rest of the text instead.
					throw new SyntaxError("unterminated comment", pos);
				}
				pos = end + 2;
			} else {
				return;
			}
		}
	}

	private boolean peek(char c) {
		return pos < script.length() && script.charAt(pos) == c;
	}

	private void expect(char c) throws SyntaxError {
		if (!peek(c)) {
			throw new SyntaxError("'" + c + "' expected", pos);
		}
		pos++;
	}

	private int lineOf(int offset) {
		int line = 1;
		for (int i = 0; i < offset && i < script.length(); i++) {
			if (script.charAt(i) == '\n') {
				line++;
			}
		}
		return line;
	}

	/** The text without comments, strings left as they are. */
	private static String stripComments(String text) {
		StringBuilder out = new StringBuilder();
		int i = 0;
		while (i < text.length()) {
			char c = text.charAt(i);
			if (c == '"' || c == '\'') {
				int end = i + 1;
				while (end < text.length() && text.charAt(end) != c) {
					// Steps over an escaped character, so a backslash before a quote does not end
					// the string; an unclosed string runs to the end of the text.
					end += text.charAt(end) == '\\' ? 2 : 1;
				}
				end = Math.min(end + 1, text.length());
				out.append(text, i, end);
				i = end;
			} else if (text.startsWith("//", i)) {
				while (i < text.length() && text.charAt(i) != '\n') {
					i++;
				}
			} else if (text.startsWith("/*", i)) {
				int end = text.indexOf("*/", i + 2);
				i = end < 0 ? text.length() : end + 2;
			} else {
				out.append(c);
				i++;
			}
		}
		return out.toString();
	}

	/**
	 * Removes the indentation the script adds to each line after the first, for example the
	 * three tabs of buildScript.
	 */
	static String unindent(String text) {
		// The -1 limit keeps trailing empty lines, so a final newline survives the rebuild; for
		// example, "{" then "\t\t\t$x: 1" then "\t\t}" share two tabs and become "{", "\t$x: 1",
		// "}".
		String[] lines = text.split("\n", -1);
		String common = null;
		// The first line is skipped because it carries no indentation of its own, and blank lines
		// do not shrink the common prefix.
		for (int i = 1; i < lines.length; i++) {
			if (lines[i].trim().isEmpty()) {
				continue;
			}
			int n = 0;
			while (n < lines[i].length() && (lines[i].charAt(n) == ' ' || lines[i].charAt(n) == '\t')) {
				n++;
			}
			String indent = lines[i].substring(0, n);
			if (common == null) {
				common = indent;
			} else {
				int k = 0;
				// Builds the common prefix of tabs and spaces character by character: three tabs
				// and a space, and three tabs, share three tabs.
				while (k < common.length() && k < indent.length() && common.charAt(k) == indent.charAt(k)) {
					k++;
				}
				common = common.substring(0, k);
			}
		}
		StringBuilder out = new StringBuilder(lines[0]);
		for (int i = 1; i < lines.length; i++) {
			// A line that does not start with the prefix, such as a blank line shorter than it, is
			// trimmed instead.
			out.append('\n').append(common != null && lines[i].startsWith(common) ? lines[i].substring(common.length()) : lines[i].trim());
		}
		return out.toString();
	}
}
