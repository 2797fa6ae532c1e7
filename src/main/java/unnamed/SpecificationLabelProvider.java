/*
 * Gives the specification column its text: a stage's specification flattened to one line, or any
 * other element's text with its tabs widened.
 */
package unnamed;

import org.eclipse.jface.viewers.ColumnLabelProvider;

/**
 * The stage tree's specification column: a stage shows its specification on one line, and the
 * rows below an expanded stage show its lines.
 */
class SpecificationLabelProvider extends ColumnLabelProvider {

	final AggregationComposite view;

	SpecificationLabelProvider(AggregationComposite view) {
		this.view = view;
	}

	@Override
	public String getText(Object element) {
		if (element instanceof PipelineStage) {
			String specification = ((PipelineStage) element).specification;
			// Each line break, together with the whitespace around it, becomes one space after
			// trimming; for example, the lines "{", "  a: 1" and "}" give "{ a: 1 }".
			return specification == null ? "" : specification.trim().replaceAll("\\s*\\n\\s*", " ");
		}
		// Tabs become four spaces, and a null element shows as the text null.
		return String.valueOf(element).replace("\t", "    ");
	}
}
