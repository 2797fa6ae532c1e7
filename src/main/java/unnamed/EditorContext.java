package unnamed;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.Shell;

/**
 * The menu bar of a shell. Its listeners send each action to the shell's tabs ({@link #parent})
 * or to the main window ({@link #editors}).
 */
public class EditorContext {

	final EditorTabManager parent;

	final MainWindow editors;

	final Menu menuBar;

	final Menu fileMenu;

	EditorContext(Shell shell, EditorTabManager parent, MainWindow editors) {
		this.parent = parent;
		this.editors = editors;
		this.menuBar = new Menu(shell, SWT.BAR);
		shell.setMenuBar(menuBar);

		fileMenu = addMenu("&File");
		MenuItem exitItem = new MenuItem(fileMenu, SWT.PUSH);
		exitItem.setText("E&xit");
		exitItem.addSelectionListener(new ExitListener(this));
	}

	private Menu addMenu(String text) {
		MenuItem header = new MenuItem(menuBar, SWT.CASCADE);
		header.setText(text);
		Menu menu = new Menu(menuBar.getShell(), SWT.DROP_DOWN);
		header.setMenu(menu);
		return menu;
	}
}
