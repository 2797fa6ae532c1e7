/*
 * Supplies the stage tree's operator column: a PipelineStage shows its operator, and any other row
 * shows an empty string rather than null.
 */
package unnamed;

import org.eclipse.jface.viewers.ColumnLabelProvider;

/** The stage tree's column of the operator; the specification lines below a stage leave it empty. */
class OperatorLabelProvider extends ColumnLabelProvider {

	final AggregationComposite view;

	OperatorLabelProvider(AggregationComposite view) {
		this.view = view;
	}

	@Override
	public String getText(Object element) {
		if (element instanceof PipelineStage) {
			PipelineStage stage = (PipelineStage) element;
			return stage.operator;
		}
		return "";
	}
}
