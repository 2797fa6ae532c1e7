/*
 * Labels a pipeline-stage column Included or Excluded, with a green or gray light, according to
 * the stage's enabled flag. Any other element gets empty text and no image.
 */
package unnamed;

import org.eclipse.jface.viewers.ColumnLabelProvider;
import org.eclipse.swt.graphics.Image;

/** Whether a stage is included in the pipeline; a click on it toggles the stage. */
class ToggleLabelProvider extends ColumnLabelProvider {

	final AggregationComposite view;

	ToggleLabelProvider(AggregationComposite view) {
		this.view = view;
	}

	@Override
	public String getText(Object element) {
		if (element instanceof PipelineStage) {
			return ((PipelineStage) element).enabled ? "Included" : "Excluded";
		}
		return "";
	}

	@Override
	public Image getImage(Object element) {
		if (element instanceof PipelineStage) {
			// The icon is looked up by resource path through ImageLoader.
			return ImageLoader.getImage(((PipelineStage) element).enabled ? "/t3/utils/fc/16x16/light_circle_green.png" : "/t3/utils/fc/16x16/light_circle_gray.png");
		}
		return null;
	}
}
