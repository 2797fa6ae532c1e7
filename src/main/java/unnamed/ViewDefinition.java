/*
 * A plain holder with package-visible fields, all null until a caller sets them.
 */
package unnamed;

/**
 * A view as the server stores it: its name, the collection it reads ("viewOn") and its pipeline,
 * an array node of the document model.
 */
public class ViewDefinition {

	String name;
	String sourceCollection;
	ComparisonNode pipeline;
}
