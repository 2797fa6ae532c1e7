/*
 * Builds the map() tab: a header label with an info popup above an editor preloaded from a
 * template resource. validate asks the dialog's jobRunner to check the editor text; it stores the
 * text under "map" when accepted, or returns one tagged error otherwise. Sample input is delegated
 * to the dialog's InputDataPanel: filtered data when that tab is in use, otherwise the whole
 * collection, and the sample-input label follows the same choice. Sample output submits a preview
 * job through the dialog.
 */
package unnamed;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;

public class MapFunctionPanel extends MapReducePanel implements InputResultTab {
	/**
	 * The dialog we belong to.
	 */
	final MapReduceTab dialog;

	protected EditorPanel editor;

	public MapFunctionPanel(MapReduceTab dialog) {
		super(dialog);
		this.dialog = dialog;
		tabItem.setToolTipText("Set the map() function");
		createControls(this);
	}

	@Override
	public Image getIcon() {
		return ImageLoader.getImage("/t3/utils/fc/16x16/map_go.png");
	}

	@Override
	public String getTabName() {
		return "map()";
	}

	protected void createControls(Composite parent) {
		Composite p1 = new Composite(parent, SWT.NONE);
		p1.setLayout(GridLayoutBuilder.fillDefaults().numColumns(4).create());
		p1.setLayoutData(GridDataBuilder.fillDefaults().grab(true, false).create());

		Label l = new Label(p1, SWT.NONE);
		l.setText("map() function:");
		WidgetUtils.addInfo(p1, StringUtils2.readResource(MapReduceTab.class, "/t3/dataman/infotext/map_function_info.txt"));

		// This tab has no use checkbox, so setActive always focuses the editor.
		editor = createEditor(parent);
		editor.setLayoutData(GridDataBuilder.fillDefaults().grab(true, true).create());
		editor.getDocument().set(StringUtils2.readResource(MapReduceTab.class, "/t3/dataman/infotext/map_function_template.txt"));
	}

	@Override
	protected List<String> validate(Map<String, Object> p) {
		List<String> errors = new ArrayList<String>(1);

		// A null result means the source was accepted.
		String err = dialog.jobRunner.validateMap(editor.getDocument().get());
		if (err == null) {
			p.put("map", editor.getDocument().get());
		} else {
			errors.add("[" + getTabName() + "] " + err);
		}

		return errors;
	}

	@Override
	public void showSampleInput() {
		InputDataPanel tab = (InputDataPanel) dialog.findPanel(InputDataPanel.class);
		// Mirrors getSampleInputLabel, so the action matches the label shown for it.
		if (tab.isUsed()) {
			tab.showSampleOutput();
		} else {
			tab.showSampleInput();
		}
	}

	@Override
	public void showSampleOutput() {
		dialog.runPreviewJob("map() sample output", true);
	}

	@Override
	public String getSampleOutputLabel() {
		return "Sample the output of the map() function per document input.\n\nA custom map-reduce job will be submitted to the server with a limit of " + dialog.getLimit();
	}

	@Override
	public String getSampleInputLabel() {
		InputDataPanel p = (InputDataPanel) dialog.findPanel(InputDataPanel.class);
		// Without an input panel, the label falls back to the interface default.
		if (p == null) {
			return InputResultTab.super.getSampleInputLabel();
		}
		if (p.isUsed()) {
			return "Show the documents that will be processed by the map function";
		} else {
			return p.getSampleInputLabel();
		}
	}

	@Override
	public void setActive(boolean yes) {
		super.setActive(yes);
		if (yes) {
			editor.getViewer().getControl().setFocus();
		}
	}
}
