/*
 * One tab of the map-reduce dialog, holding an editor for the reduce function that starts filled
 * from a template resource. validate checks the editor text through the dialog's job runner. When
 * the text is valid, it goes into the job parameters under "reduce"; otherwise validate returns
 * one error prefixed with the tab name. The sample actions hand off to the dialog, which runs a
 * preview job for the input and an inline job for the output.
 */
package unnamed;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;

/** The reduce(key, values) function of a map-reduce job. */
public class ReducePanel extends MapReducePanel implements InputResultTab {

	final MapReduceTab dialog;

	protected EditorPanel reduceEditor;

	public ReducePanel(MapReduceTab dialog) {
		super(dialog);
		this.dialog = dialog;
		tabItem.setToolTipText("Set the reduce(key, values) function");
		// Builds the controls in the constructor, after the superclass has made tabItem, so
		// reduceEditor exists before validate or setActive can run.
		createControls(this);
	}

	@Override
	public Image getIcon() {
		return ImageLoader.getImage("/t3/utils/fc/16x16/map_reduce_tz.png");
	}

	@Override
	public String getTabName() {
		return "reduce()";
	}

	protected void createControls(Composite parent) {
		Composite p1 = new Composite(parent, SWT.NONE);
		p1.setLayout(GridLayoutBuilder.fillDefaults().numColumns(4).create());
		p1.setLayoutData(GridDataBuilder.fillDefaults().grab(true, false).create());

		Label l = new Label(p1, SWT.NONE);
		l.setText("reduce(key, values) function:");
		WidgetUtils.addInfo(p1, StringUtils2.readResource(MapReduceTab.class, "/t3/dataman/infotext/reduce_function_info.txt"));

		reduceEditor = createEditor(parent);
		reduceEditor.setLayoutData(GridDataBuilder.fillDefaults().grab(true, true).create());
		reduceEditor.getDocument().set(StringUtils2.readResource(MapReduceTab.class, "/t3/dataman/infotext/reduce_function_template.txt"));
	}

	@Override
	protected List<String> validate(Map<String, Object> p) {
		List<String> errors = new ArrayList<>(1);
		String err = dialog.jobRunner.validateReduce(reduceEditor.getDocument().get());
		if (err == null) {
			p.put("reduce", reduceEditor.getDocument().get());
		} else {
			// For example, an error "missing return" becomes "[reduce()] missing return".
			errors.add("[" + getTabName() + "] " + err);
		}
		return errors;
	}

	/** The input of reduce: the values the map function emits for each key. */
	@Override
	public void showSampleInput() {
		dialog.runPreviewJob("reduce() sample input", false);
	}

	/** The job's output without finalize. */
	@Override
	public void showSampleOutput() {
		dialog.runJobInline("reduce() sample output", false);
	}

	@Override
	public String getSampleInputLabel() {
		return "Sample input to the reduce() function: the values emitted for each key.\n\nA custom map-reduce job will be submitted to the server with a limit of " + dialog.getLimit();
	}

	@Override
	public String getSampleOutputLabel() {
		return "Sample output of the reduce() function.\n\nA custom map-reduce job will be submitted to the server with a limit of " + dialog.getLimit();
	}

	@Override
	public void setActive(boolean yes) {
		super.setActive(yes);
		// Focus moves to the editor's text control only when the tab becomes active.
		if (yes) {
			reduceEditor.getViewer().getControl().setFocus();
		}
	}
}
