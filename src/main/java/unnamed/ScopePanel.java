/*
 * A tab of the map-reduce dialog for editing a scope document of global variables, with a checkbox
 * that decides whether it is used. The editor starts filled with a template text, and setScope
 * replaces that text. validate checks the trimmed text with the dialog's job runner and puts it
 * under "scope" in the job parameters only when it passes.
 */
package unnamed;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;

/** The scope of a map-reduce job: a document of global variables for its functions. */
public class ScopePanel extends MapReducePanel {

	final MapReduceTab dialog;

	protected EditorPanel scopeEditor;

	public ScopePanel(MapReduceTab dialog) {
		super(dialog);
		this.dialog = dialog;
		tabItem.setToolTipText("Set global variables for the map, reduce and finalize functions");
		// createControls runs after the superclass constructor, so scopeEditor is null until this
		// point.
		createControls(this);
	}

	@Override
	public Image getIcon() {
		return ImageLoader.getImage("/t3/utils/fc/16x16/cog_with_bullet_arrow_down_edited.png");
	}

	@Override
	public String getTabName() {
		return "Scope";
	}

	protected void createControls(Composite parent) {
		Composite p1 = new Composite(parent, SWT.NONE);
		p1.setLayout(GridLayoutBuilder.fillDefaults().numColumns(4).create());
		p1.setLayoutData(GridDataBuilder.fillDefaults().grab(true, false).create());

		Label l = new Label(p1, SWT.NONE);
		l.setText("Scope (global variables):");
		WidgetUtils.addInfo(p1, StringUtils2.readResource(MapReduceTab.class, "/t3/dataman/infotext/scope_info.txt"));
		createUseCheckbox(p1, "Use scope");

		scopeEditor = createEditor(parent);
		scopeEditor.setLayoutData(GridDataBuilder.fillDefaults().grab(true, true).create());
		scopeEditor.getDocument().set(StringUtils2.readResource(MapReduceTab.class, "/t3/dataman/infotext/scope_template.txt"));
	}

	public void setScope(String scope) {
		scopeEditor.getDocument().set(scope);
	}

	@Override
	protected List<String> validate(Map<String, Object> p) {
		List<String> errors = new ArrayList<>(1);
		String scope = scopeEditor.getDocument().get().trim();
		// A null result means the JSON is valid. Any other value is the error message, prefixed
		// with the tab name so the user sees which tab failed.
		String err = dialog.jobRunner.validateJson(scope);
		if (err == null) {
			p.put("scope", scope);
		} else {
			errors.add("[" + getTabName() + "] " + err);
		}
		return errors;
	}

	@Override
	public void setActive(boolean yes) {
		super.setActive(yes);
		if (yes) {
			// Focus goes to the editor when the scope is used, and otherwise to the checkbox that
			// enables it.
			if (isUsed()) {
				scopeEditor.getViewer().getControl().setFocus();
			} else {
				useCheckbox.setFocus();
			}
		}
	}
}
