/*
 * Editor tab manager for the main window. Its welcome control greets the user by the application's
 * name and suggests connecting to a server. The package-private methods let callers add a tab to
 * the active folder and then select it.
 */
package unnamed;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;

/** The main window's editor tabs, with the welcome tab shown while no other tab is open. */
public class ScreenTabs extends EditorTabManager {

	public ScreenTabs(Composite parent) {
		super(parent, true, folder -> {
		});
	}

	/** The folder new result tabs (e.g. a comparison's) go into. */
	DecoratedTabFolder createFolder() {
		// No new folder is created; the folder that is active now is returned.
		return getActiveFolder();
	}

	ClosableTabItem createItem(DecoratedTabFolder f, int style) {
		return addTab(f, style);
	}

	void addItem(ClosableTabItem t) {
		selectTab(t);
	}

	@Override
	protected Control createWelcomeControl(Composite parent) {
		Composite welcome = new Composite(parent, SWT.NONE);
		welcome.setLayout(GridLayoutBuilder.swtDefaults().margins(20, 20).create());
		Label title = new Label(welcome, SWT.NONE);
		title.setText("Welcome to " + AppPaths.getName());
		Label hint = new Label(welcome, SWT.WRAP);
		hint.setText("Connect to a MongoDB server to browse its databases and collections.");
		return welcome;
	}
}
