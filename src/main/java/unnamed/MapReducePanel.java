/*
 * Base for the tabs of a map-reduce job. The constructor puts the panel into the owner's jobTabs
 * folder and builds its CTabItem from the subclass's getTabName and getIcon. It then registers the
 * panel in owner.panels under its class name, so the map holds one panel per subclass and close
 * removes it by the same key. Subclasses must be able to answer getTabName and getIcon before
 * their own fields are set, because the superclass constructor calls them. setIncluded moves the
 * checkbox, the enabled state and the tab title together.
 */
package unnamed;

import java.util.List;
import java.util.Map;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CTabItem;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;

/**
 * One tab of a map-reduce job (options, input, map, reduce, finalize, scope). It makes its own tab
 * in the job's tab folder and registers in the job's panels. A panel with a "use" checkbox takes
 * part in the job only while it is ticked.
 */
public abstract class MapReducePanel extends Composite implements OutputResultTab {

	protected final MapReduceTab owner;
	protected final CTabItem tabItem;
	protected Button useCheckbox;

	public MapReducePanel(MapReduceTab owner) {
		super(owner.jobTabs, SWT.NONE);
		this.owner = owner;
		setLayout(GridLayoutBuilder.fillDefaults().margins(5, 5).create());
		tabItem = new CTabItem(owner.jobTabs, SWT.NONE);
		tabItem.setText(getTabName());
		tabItem.setImage(getIcon());
		tabItem.setControl(this);
		owner.panels.put(getClass().getName(), this);
	}

	public abstract Image getIcon();

	public abstract String getTabName();

	/** Checks the panel's settings, puts the valid ones into the options; the errors found. */
	protected abstract List<String> validate(Map<String, Object> options);

	protected Button createUseCheckbox(Composite parent, String text) {
		useCheckbox = new Button(parent, SWT.CHECK);
		useCheckbox.setText(text);
		useCheckbox.setSelection(true);
		// Reads the checkbox on each click, so the enabled controls and the tab title follow
		// whatever the user ticked.
		useCheckbox.addListener(SWT.Selection, event -> setIncluded(useCheckbox.getSelection()));
		return useCheckbox;
	}

	protected EditorPanel createEditor(Composite parent) {
		return new EditorPanel(parent, SWT.BORDER, 13);
	}

	/** Ticked, or always for panels without a checkbox. */
	public boolean isUsed() {
		return useCheckbox == null || useCheckbox.getSelection();
	}

	public boolean isIncluded() {
		return isUsed();
	}

	/** Takes the panel into the job or out of it; the controls below the checkbox follow. */
	public void setIncluded(boolean included) {
		// Without a checkbox the panel is always used, so there is nothing to switch and the call
		// does nothing.
		if (useCheckbox == null) {
			return;
		}
		useCheckbox.setSelection(included);
		for (Control child : getChildren()) {
			// The checkbox itself, and any child that contains it, stays enabled; otherwise the
			// panel could never be switched back on.
			if (!isAncestorOf(child, useCheckbox)) {
				WidgetUtils.setEnabledRecursively(child, included);
			}
		}
		// Example: a tab named Finalize reads "Finalize (not used)" while unticked, and "Finalize"
		// again once ticked.
		tabItem.setText(getTabName() + (included ? "" : " (not used)"));
	}

	private static boolean isAncestorOf(Control control, Control descendant) {
		// Walks up from the descendant through its parents, so a control also counts as its own
		// ancestor.
		for (Control c = descendant; c != null; c = c.getParent()) {
			if (c == control) {
				return true;
			}
		}
		return false;
	}

	@Override
	public void setActive(boolean active) {
	}

	/** Removes the panel and its tab from the job. */
	public void close() {
		// Removes the panel under the same class-name key the constructor used, then disposes the
		// tab item before the panel itself.
		owner.panels.remove(getClass().getName());
		tabItem.dispose();
		dispose();
	}
}
