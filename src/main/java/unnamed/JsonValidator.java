package unnamed;

/**
 * Checks JSON text; throws JsonSyntaxException at the first error.
 */
public interface JsonValidator {

	boolean validateJson(String json);
}
