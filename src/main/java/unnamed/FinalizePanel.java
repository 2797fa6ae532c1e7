/*
 * Builds the finalize() tab of the map-reduce dialog: a header row with a label, an info popup and
 * a use checkbox, above an editor preloaded from a template resource. Every edit of the editor
 * document reaches updateSummary through a DocumentChangeListener. validate asks the dialog's
 * jobRunner to check the editor text. If the text is accepted, validate stores it under "finalize"
 * in the shared parameter map; otherwise it returns one error tagged with the tab name. Sample
 * input and sample output both run an inline job through the dialog and differ only in the boolean
 * flag they pass.
 */
package unnamed;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;

public class FinalizePanel extends MapReducePanel implements InputResultTab {
	/**
	 * The dialog we belong to.
	 */
	final MapReduceTab dialog;

	protected EditorPanel finalizeEditor;

	public FinalizePanel(MapReduceTab dialog) {
		super(dialog);
		this.dialog = dialog;
		createControls(this);
		tabItem.setToolTipText("Set the finalize(key, value) function");
	}

	@Override
	public Image getIcon() {
		return ImageLoader.getImage("/t3/utils/fc/16x16/flag_finish.png");
	}

	@Override
	public String getTabName() {
		return "finalize()";
	}

	protected void createControls(Composite parent) {
		Composite p1 = new Composite(parent, SWT.NONE);
		p1.setLayout(GridLayoutBuilder.fillDefaults().numColumns(4).create());
		p1.setLayoutData(GridDataBuilder.fillDefaults().grab(true, false).create());

		Label l = new Label(p1, SWT.NONE);
		l.setText("finalize(key, reducedValue) function:");
		WidgetUtils.addInfo(p1, StringUtils2.readResource(MapReduceTab.class, "/t3/dataman/infotext/finalize_function_info.txt"));
		createUseCheckbox(p1, "Use finalize");
		finalizeEditor = createEditor(parent);
		finalizeEditor.setLayoutData(GridDataBuilder.fillDefaults().grab(true, true).create());

		// setSource calls updateSummary itself, so the template is summarised even though the
		// listener is attached only on the next line.
		setSource(StringUtils2.readResource(MapReduceTab.class, "/t3/dataman/infotext/finalize_function_template.txt"));

		// The listener is attached after the template is set, so later edits, including calls to
		// setSource, go through updateSummary.
		finalizeEditor.getDocument().addDocumentListener(new DocumentChangeListener(this));
	}

	public void setSource(String sourceText) {
		finalizeEditor.getDocument().set(sourceText);
		updateSummary();
	}

	@Override
	protected List<String> validate(Map<String, Object> p) {
		List<String> errors = new ArrayList<>(1);

		// jobRunner returns null for acceptable source and a message otherwise; the map only
		// receives "finalize" when the check passes.
		String err = dialog.jobRunner.validateFinalize(finalizeEditor.getDocument().get());
		if (err == null) {
			p.put("finalize", finalizeEditor.getDocument().get());
		} else {
			// For example, a rejected source yields "[finalize()] " followed by the validator's
			// message.
			errors.add("[" + getTabName() + "] " + err);
		}
		return errors;
	}

	@Override
	public void showSampleInput() {
		dialog.runJobInline("finalize() sample input", false);
	}

	@Override
	public void showSampleOutput() {
		dialog.runJobInline("finalize() sample output", true);
	}

	@Override
	public String getSampleInputLabel() {
		return "Sample input to the finalize() function.\n\nA custom map-reduce job will be submitted to the server with a limit of " + dialog.getLimit();
	}

	@Override
	public String getSampleOutputLabel() {
		return "Sample output of the finalize() function.\n\nA custom map-reduce job will be submitted to the server with a limit of " + dialog.getLimit();
	}

	public void updateSummary() {
		StringBuilder sb = new StringBuilder();

		// Surrounding whitespace is trimmed, so a whitespace-only document appends nothing.
		String source = finalizeEditor.getDocument().get().trim();
		if (!source.isEmpty()) {
			sb.append(source);
		}

	}

	@Override
	public void setActive(boolean yes) {
		super.setActive(yes);
		// Focus goes to the editor only when the tab is in use; otherwise it goes to the checkbox,
		// so the user can switch the tab on first.
		if (yes) {
			if (isUsed()) {
				finalizeEditor.getViewer().getControl().setFocus();
			} else {
				useCheckbox.setFocus();
			}
		}
	}
}
