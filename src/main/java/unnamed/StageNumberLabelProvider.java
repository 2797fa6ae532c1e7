/*
 * Supplies the stage-number cell text: a stage row gets its number as decimal text, and any other
 * row gets an empty string rather than null.
 */
package unnamed;

import org.eclipse.jface.viewers.ColumnLabelProvider;

/** The stage tree's column of the stage number; the specification lines below a stage leave it empty. */
class StageNumberLabelProvider extends ColumnLabelProvider {

	final AggregationComposite view;

	StageNumberLabelProvider(AggregationComposite view) {
		this.view = view;
	}

	@Override
	public String getText(Object element) {
		if (element instanceof PipelineStage) {
			PipelineStage stage = (PipelineStage) element;
			return String.valueOf(stage.number);
		}
		return "";
	}
}
