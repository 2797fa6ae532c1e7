/*
 * Rebuilds the tail of a stage editor's context menu each time it opens. Tagged items from the
 * last opening are removed, then a separator and four run actions are appended after the menu's
 * own items. Execute shares the view's listener, while the other actions capture this stage.
 */
package unnamed;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.MenuAdapter;
import org.eclipse.swt.events.MenuEvent;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;

/**
 * Adds the run actions for its stage below the edit actions of a stage editor's context menu,
 * afresh each time the menu opens.
 */
class StageEditorMenuListener extends MenuAdapter {

	/**
	 * Data key that marks the items added here; the menu's untagged edit items are left alone.
	 */
	static final String STAGE_ITEM = "stageItem";

	final AggregationComposite view;
	final Menu menu;
	final PipelineStage stage;

	StageEditorMenuListener(AggregationComposite view, Menu menu, PipelineStage stage) {
		this.view = view;
		this.menu = menu;
		this.stage = stage;
	}

	@Override
	public void menuShown(MenuEvent e) {
		// Dropping the last opening's items first keeps repeated openings from stacking copies.
		// getItems returns a fresh array, so disposing inside the loop does not disturb it.
		for (MenuItem item : menu.getItems()) {
			if (item.getData(STAGE_ITEM) != null) {
				item.dispose();
			}
		}
		new MenuItem(menu, SWT.SEPARATOR).setData(STAGE_ITEM, true);

		MenuItem execute = new ActionMenuItem(menu, SWT.PUSH);
		execute.setData(STAGE_ITEM, true);
		execute.setImage(ImageLoader.getImage("/t3/utils/fc/16x16/execute.png"));
		execute.setText("&Execute Full Pipeline\tF5");
		execute.addSelectionListener(view.executeListener);

		MenuItem input = new ActionMenuItem(menu, SWT.PUSH);
		input.setData(STAGE_ITEM, true);
		input.setImage(ImageLoader.getImage("/t3/utils/fc/16x16/show_input_tn.png"));
		input.setText("Show Input &To This Stage\tF6");
		input.addListener(SWT.Selection, event -> view.showStageInput(stage));

		MenuItem output = new ActionMenuItem(menu, SWT.PUSH);
		output.setData(STAGE_ITEM, true);
		output.setImage(ImageLoader.getImage("/t3/utils/fc/16x16/show_output_tn.png"));
		output.setText("Show Output &From This Stage\tF7");
		output.addListener(SWT.Selection, event -> view.showStageOutput(stage));

		MenuItem toggle = new ActionMenuItem(menu, SWT.PUSH);
		toggle.setData(STAGE_ITEM, true);
		// The label is read at each showing, so after an include or exclude the next opening
		// offers the opposite action.
		toggle.setText(stage.enabled ? "Exclude Stage From Pipeline" : "Include Stage In Pipeline");
		toggle.addSelectionListener(new ToggleStageMenuListener(view, stage));
	}
}
