/*
 * A mutable stage record with fields open to the package; getTitle builds tab titles, and toString
 * gives a compact "number: operator specification" line.
 */
package unnamed;

/**
 * One stage of an aggregation pipeline: its 1-based position, operator (such as "$match") and
 * specification text, and whether it takes part in the pipeline.
 */
public class PipelineStage {

	int number;
	String operator;
	String specification;
	boolean enabled = true;

	public PipelineStage(int number, String operator, String specification) {
		this.number = number;
		this.operator = operator;
		this.specification = specification;
	}

	/**
	 * The title of the stage's tab, for example "Stage 2 ($group)"; excluded stages say so.
	 */
	public String getTitle(boolean withOperator) {
		// Stage 2 with operator "$group", excluded and with the operator asked for, gives "Stage 2
		// ($group) - excluded"; a null or empty operator leaves out the parentheses.
		StringBuilder title = new StringBuilder("Stage ").append(number);
		if (withOperator && operator != null && !operator.isEmpty()) {
			title.append(" (").append(operator).append(')');
		}
		if (!enabled) {
			title.append(" - excluded");
		}
		return title.toString();
	}

	@Override
	public String toString() {
		return number + ": " + operator + " " + specification;
	}
}
