package unnamed;

import java.io.IOException;
import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.SashForm;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.pmw.tinylog.Logger;

/**
 * The main shell: the menu bar, the connection tree on the left and the editor tabs on the right.
 */
public class MainWindow {

	private static final String[] ICON_SIZES = { "16x16", "32x32", "48x48", "64x64" };

	/** The licence the reminders describe. */
	public License license;

	/** The shared services, set while they run. */
	ServiceManager controller;

	private final Display display;

	private final Shell shell;

	final Composite treeArea;

	final ScreenTabs screenTabs;

	final EditorContext menus;

	public MainWindow(Display display) {
		this.display = display;
		this.license = new LicenseManager().getActiveLicense();
		this.shell = new Shell(display, SWT.SHELL_TRIM);
		shell.setText(AppPaths.getName());
		shell.setLayout(new FillLayout());

		java.util.ArrayList<Image> icons = new java.util.ArrayList<>();
		loadIcons(icons);
		shell.setImages(icons.toArray(new Image[0]));

		SashForm sash = new SashForm(shell, SWT.HORIZONTAL);
		treeArea = new Composite(sash, SWT.BORDER);
		treeArea.setLayout(new FillLayout());
		Composite tabArea = new Composite(sash, SWT.NONE);
		tabArea.setLayout(GridLayoutBuilder.fillDefaults().create());
		screenTabs = new ScreenTabs(tabArea);
		sash.setWeights(new int[] { 1, 3 });

		menus = new EditorContext(shell, screenTabs, this);
		shell.setSize(DpiUtils.scaleX(1024), DpiUtils.scaleY(700));
	}

	/** The application icons in each size the window system may pick from. */
	public static void loadIcons(List<Image> icons) {
		for (String size : ICON_SIZES) {
			Image image = ImageLoader.getImage("/t3/dataman/mongodb/app/app_" + size + ".png");
			if (image != null) {
				icons.add(image);
			}
		}
	}

	public void open() {
		shell.open();
	}

	public Shell getShell() {
		return shell;
	}

	/** The build's long version number, from the jar's manifest. */
	public String getAppVersion() {
		try {
			return JarUtils.readBuildInfo(getClass()).getLongVersionNumber();
		} catch (IOException e) {
			Logger.debug(e, "No build metadata.");
			return System.getProperties().containsKey("3t.useDummyMetadata") ? "1.0.0.0" : "unknown";
		}
	}

	public void refreshShell(Shell target) {
		if (!WidgetUtils.isDisposed(target)) {
			target.layout(true, true);
			target.redraw();
		}
	}

	/** Runs the task on the UI thread once the event loop runs. */
	public void addTask(Task task) {
		display.asyncExec(task);
	}

	/** Ends the program: closing the main shell ends AppRunner's event loop. */
	void exit() {
		shell.close();
	}

	/* Connections: connect, disconnect and the recent connections. */

	/* The connection tree's handler: what its context menu opens and changes. */

	/* Collection, aggregation, map-reduce and shell screens. */

	/* Users, roles and current operations. */

	/* Export, import, compare and schema analysis. */

	/* Menus, preferences, licence and notifications. */
}
