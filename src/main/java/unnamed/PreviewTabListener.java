/*
 * Tab-folder selection listener that moves keyboard focus to the aggregation view's stage tree
 * when the selected item is the Pipeline tab it was given; other tabs are ignored.
 */
package unnamed;

import org.eclipse.swt.custom.CTabItem;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/** Selecting the Pipeline tab puts the focus on the stage tree. */
class PreviewTabListener extends SelectionAdapter {

	final AggregationComposite view;
	final CTabItem pipelineTab;

	PreviewTabListener(AggregationComposite view, CTabItem pipelineTab) {
		this.view = view;
		this.pipelineTab = pipelineTab;
	}

	@Override
	public void widgetSelected(SelectionEvent e) {
		if (e.item == pipelineTab) {
			view.stageTree.getTree().setFocus();
		}
	}
}
