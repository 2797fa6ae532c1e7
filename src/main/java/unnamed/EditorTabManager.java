/*
 * Lays out tab folders inside a tree of split containers (ConnectionNode2) under one shell, and
 * keeps a static map from each shell to its manager. Listener factories are stored and applied
 * both to the folders that already exist and, through attachListeners, to each folder made later.
 * Tabs can be added, moved, split into a new folder, or detached into a new shell that gets its
 * own manager. After a tab is removed, onTabRemoved disposes empty folders and collapses the split
 * tree. Without welcome mode, it closes the shell once nothing is left. The active folder is
 * resolved from keyboard focus first, then the last active tab, then the first live folder.
 */
package unnamed;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.function.Consumer;
import java.util.stream.Collectors;

import org.apache.commons.math3.util.Pair;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Widget;
import org.pmw.tinylog.Level;
import org.pmw.tinylog.Logger;

public class EditorTabManager {
    /**
     * Keyed by shell; the constructor registers each manager under its root's shell, and
     * unregister removes it.
     */
    private static HashMap openManagers = new HashMap();
    private final Composite root;
    /**
     * Every container made by createSash, so onTabRemoved can prune or collapse it.
     */
    protected List<ConnectionNode2> sashes = new ArrayList<>();
    /**
     * The DecoratedTabFolder constructor adds to this list and FolderDisposeListener removes from
     * it.
     */
    protected final List<DecoratedTabFolder> folders = new ArrayList<>();
    private final ResourceTracker resources = new ResourceTracker(this);

    /**
     * Set through setActiveTab and cleared when that tab is removed.
     */
    protected ClosableTabItem activeTab = null;

    protected final String ID;
    protected ConnectionNode2 rootSash = null;
    final List pendingTabs = new ArrayList();

    /**
     * The onReplaced callback in showWelcome keeps this pointing at the item that takes its place.
     */
    private ClosableTabItem welcomeTab;
    private boolean welcomeEnabled = false;

    /**
     * Handed on to the manager created by detachTab, then run on that manager's first folder.
     */
    private final Consumer folderInitializer;

    /**
     * Kept so attachListeners can give every later folder the same listeners. listenerFactories
     * holds Pair(event type, factory) entries.
     */
    protected List
            selectionFactories = new ArrayList(),
            focusFactories = new ArrayList(),
            mouseFactories = new ArrayList(),
            listenerFactories = new ArrayList(),
            paintFactories = new ArrayList()
            ;
    protected List<TabCreationListener> tabListeners = new ArrayList<>();

    public EditorTabManager(Composite root, boolean welcomeEnabled, Consumer folderInitializer) {
        this.welcomeEnabled = welcomeEnabled;
        this.folderInitializer = folderInitializer;
        this.root = new Composite(root, SWT.NONE);
        // Tracked resources live as long as the root composite.
        this.root.addDisposeListener(e -> resources.dispose());
        this.ID = "" + Math.random() + hashCode();

        Shell shell;
        final GridLayout layout = GridLayoutBuilder.newBuilder().create();
        this.root.setLayout(layout);
        this.root.setLayoutData(GridDataBuilder.newBuilder().fill(true, true).create());

        shell = this.root.getShell();

        // The root sash must exist before createFolder, which puts the first folder inside it.
        this.rootSash = createSash(this.root, SWT.HORIZONTAL);
        this.rootSash.setLayoutData(GridDataBuilder.newBuilder().fill(true, true).create());

        // The first folder exists before the factories below are added, and each add call also
        // applies its factory to existing folders, so this folder gets every listener.
        DecoratedTabFolder firstFolder = createFolder();
        addSelectionListenerFactory(m -> new ShellTabOrderListener(this, shell));
        addFocusListenerFactory(f -> new FocusSelectionListener(this));

        addMouseListenerFactory(f -> new MiddleClickCloseListener(this, f));

        final DisposeRefreshListener dr = new DisposeRefreshListener(this, welcomeEnabled);
        addTabListener(t -> dr);
        addListenerFactory(35, f -> new TabContextMenuListener(this, f, welcomeEnabled));

        // Paints a 4-pixel colour strip along the top of each tab that has a live control. The
        // colour comes from the tab itself, otherwise from a ColorProvider control, otherwise from
        // the colour mapper of a DatabaseSource control's client. The selected tab's colour is
        // also used for outline lines along the folder.
        addPaintListenerFactory(f -> e -> {
            final ClosableTabItem active = f.getSelectedTab();
            Color activeColor = null;
            final ClosableTabItem[] items = f.getTabs();
            for (ClosableTabItem it : items) {
                final Control ctrl = it.getControl();
                if (ctrl != null && !ctrl.isDisposed()) {
                    Color col = it.getColor();
                    if (col == null) {
                        if (ctrl instanceof ColorProvider)
                            col = ((ColorProvider) ctrl).getColor();

                        if (col == null && ctrl instanceof DatabaseSource) {
                            final DatabaseSource src = (DatabaseSource) ctrl;
                            final DatabaseConnection client = src.getClient();
                            if (client != null) {
                                col = client.getColorMapper().findColor(src.getDatabase(), src.getPrefix());
                            }
                        }
                    }

                    if (col != null) {
                        final Rectangle rect = it.getBounds();
                        if (rect.width > 0) {
                            e.gc.drawImage(ImageLoader.createColorImage(col, WidgetUtils.scaleWidth(rect.width), 4), rect.x, rect.y);
                        }
                        if (active == it) {
                            activeColor = col;
                        }
                    }
                }
            }
            if (activeColor != null) {
                e.gc.setBackground(activeColor);
                final Rectangle tabBounds = f.getBounds();
                final Rectangle rect = active.getBounds();

                // The lines sit at the tab's bottom edge. For a second tab at x 80 to 150 with
                // height 24, the lines are: y 24 from 0 to 80, up at x 81, up at x 149, and y 24
                // from 150 to the folder width.
                int y = rect.height, right = tabBounds.width;
                int x1 = rect.x, x2 = rect.x + rect.width;
                final int adj = 1;
                // The left part is skipped for the first tab, whose left edge meets the folder
                // edge.
                if (f.indexOf(active) > 0) {
                    WidgetUtils.drawLine(e.gc, new Point(0, y), new Point(x1, y), 1);
                    WidgetUtils.drawLine(e.gc, new Point(x1 + adj, y), new Point(x1 + adj, adj), 1);
                }

                WidgetUtils.drawLine(e.gc, new Point(x2 - adj, adj), new Point(x2 - adj, y), 1);
                WidgetUtils.drawLine(e.gc, new Point(x2, y), new Point(right, y), 1);
            }
        });

        if (welcomeEnabled)
            showWelcome(firstFolder);
        openManagers.put(this.root.getShell(), this);
    }

    protected void selectionChanged() {

    }

    protected Control createWelcomeControl(Composite parent) {
        return null;
    }

    /**
     * Returns the first live, empty folder in this manager's shell, but returns null as soon as
     * any such folder has tabs. With folders A empty and B holding two tabs, the result is null.
     */
    private DecoratedTabFolder findEmptyFolder() {
        DecoratedTabFolder emptyFolder = null;
        for (Iterator it = this.folders.iterator(); it.hasNext(); ) {
            DecoratedTabFolder folder = (DecoratedTabFolder) it.next();
            if (!folder.isDisposed() && !this.root.isDisposed() && folder.getShell() == this.root.getShell()) {

                if (folder.getItemCount() > 0) {
                    emptyFolder = null;
                    break;
                }

                if (emptyFolder == null)
                    emptyFolder = folder;
                continue;
            }
        }
        return emptyFolder;
    }

    final void showWelcomeIfEmpty() {
        DecoratedTabFolder folder = findEmptyFolder();
        if (folder != null) {
            showWelcome(folder);
            logState();
        }
    }

    /**
     * The welcome tab is appended, cannot be closed or dragged, and takes the selection. The
     * control from createWelcomeControl receives focus, so with welcome enabled that method must
     * return a non-null control.
     */
    private void showWelcome(DecoratedTabFolder folder) {
        this.welcomeTab = new ClosableTabItem(folder, SWT.NONE, folder.getItemCount());
        this.welcomeTab.setShowClose(false);
        this.welcomeTab.setDraggable(false);
        this.welcomeTab.setText("Welcome");
        this.welcomeTab.onReplaced((tabitem, replaced) -> this.welcomeTab = replaced);

        Control ctrl = createWelcomeControl(folder);
        this.welcomeTab.setControl(ctrl);
        folder.setSelection(this.welcomeTab);
        ctrl.setFocus();
    }

    /**
     * Does nothing unless welcome mode is on, so managers without it keep any tab stored there.
     */
    private void hideWelcome() {
        if (!this.welcomeEnabled)
            return;

        if (this.welcomeTab != null) {
            this.welcomeTab.dispose();
            this.welcomeTab = null;
        }
    }

    private DecoratedTabFolder createFolder() {
        return newFolder(rootSash, SWT.NONE);
    }

    /**
     * Returns the current weights plus one slot for a child about to be added; that slot gets the
     * integer average. [3, 5] gives [3, 5, 4], and no children gives [1].
     */
    protected int[] computeWeights(ConnectionNode2 sashForm) {
        int[] tmp = sashForm.getWeights(), weights;
        weights = new int[tmp.length + 1];
        if (tmp.length < 1) {
            weights[0] = 1;
        } else {
            int w = 0, i = 0;
            for (; i < tmp.length; i++) {
                int v = tmp[i];
                weights[i] = v;
                w += v;
            }
            weights[i] = w / tmp.length;
        }
        return weights;
    }

    /**
     * Weights are computed before the folder is created, while the container still has the old
     * child count, and applied after, once the new folder is its extra child.
     */
    protected DecoratedTabFolder newFolder(ConnectionNode2 sashForm, int style) {
        int[] weights;
        weights = computeWeights(sashForm);
        DecoratedTabFolder folder = new DecoratedTabFolder(this, sashForm, style);
        attachListeners(folder);
        sashForm.setWeights(weights);
        return folder;
    }


    /**
     * The parent must be one of this manager's folders. A negative index appends at the end. Tab
     * listeners are notified only after the item exists.
     */
    public ClosableTabItem addTab(DecoratedTabFolder parent, int style, int index) {
        if (!this.folders.contains(parent))
            throw new IllegalArgumentException("Parent CTabFolder does not belong here");

        if (index < 0)
            index = parent.getItemCount();

        logState();

        ClosableTabItem item = new ClosableTabItem(parent, style, index);
        notifyTabAdded(item);
        return item;
    }

    public ClosableTabItem addTab(DecoratedTabFolder parent, int style) {
        return addTab(parent, style, -1);
    }

    /**
     * Clears activeTab if it was the removed tab. Empty folders without keepOpen are disposed, but
     * the loop stops once fewer than two folders are listed, so at least one folder remains.
     */
    protected void onTabRemoved(ClosableTabItem closableTabItem) {
        if (activeTab == closableTabItem)
            activeTab = null;
        for (int i = 0; i < folders.size(); i++) {
            if (folders.size() < 2)
                break;
            DecoratedTabFolder folder = (DecoratedTabFolder) this.folders.get(i);
            if (folder.keepOpen) {
                continue;
            }
            if (!folder.isDisposed() && folder.getItemCount() < 1)
                folder.dispose();
        }

        // Drops listed folders that were disposed elsewhere.
        this.folders.removeIf(Widget::isDisposed);

        // collapse empty sashes and sashes that only wrap another sash until nothing changes
        int size = -1;
        // Repeats both passes until one leaves the sash count unchanged, since collapsing a level
        // can leave its parent empty or holding a single sash.
        while (size != this.sashes.size()) {
            size = this.sashes.size();

            // allMatch is true for an empty child array, so a container with no children at all is
            // also disposed here.
            sashes.stream().filter(s -> !s.isDisposed())
                    .filter(s -> Arrays.asList(s.getChildren()).stream().allMatch(Widget::isDisposed))
                    .forEach(new CompositeDisposer(this));

            // A container below the root level whose only child is another container is replaced
            // by that child. The child goes to the same position in the grandparent, and the
            // grandparent's saved weights are put back, because the child count there stays the
            // same.
            sashes.stream().filter(s -> !s.isDisposed() && s.getParent() != this.root)
                    .filter(s -> s.getChildren().length == 1).filter(s -> s.getChildren()[0] instanceof ConnectionNode2)
                    .forEach(s -> {
                        Composite form = s.getParent();
                        int[] weights = null;
                        if (form instanceof ConnectionNode2)
                            weights = ((ConnectionNode2) form).getWeights();

                        ConnectionNode2 moved = (ConnectionNode2) s.getChildren()[0];
                        moved.setParent(form);
                        moved.moveBelow(s);
                        s.dispose();
                        if (weights != null)
                            ((ConnectionNode2) form).setWeights(weights);
                    });


            sashes.removeIf(Widget::isDisposed);
        }
        // Lays out the surviving containers so the remaining folders fill the freed space.
        sashes.forEach(Composite::layout);
        logState();
        // Without welcome mode, the shell is unregistered and closed when no folder is left or the
        // only folder has no tabs.
        if (!this.welcomeEnabled) {
            if (folders.size() == 0) {
                unregister(getShell());
                if (getShell() != null)
                    getShell().dispose();
            } else if (folders.size() == 1 && folders.get(0).getItemCount() == 0) {
                unregister(getShell());
                if (getShell() != null)
                    getShell().dispose();
            }
        }
    }


    /**
     * After the move, this manager shows its welcome tab if its shell is now empty. The target
     * folder's manager, which may be a different one, hides its own.
     */
    public void moveTab(ClosableTabItem tabToMove, DecoratedTabFolder toFolder, int toIndex) {

        tabToMove.moveTo(toFolder, toIndex);
        if (welcomeEnabled)
            showWelcomeIfEmpty();

        toFolder.getManager().hideWelcome();
        WidgetUtils.refreshShell(toFolder.getShell());
    }

    /**
     * Opens a new shell with the same title, whose own manager has welcome off, and moves the tab
     * into that manager's folder. The window takes the tab control's on-screen bounds. When a
     * mouse location is given, it is moved so the pointer lands at the centre of the tab header.
     */
    public void detachTab(ClosableTabItem tabToDetach, Point mouseLoc) {
        Shell newShell = new Shell(rootSash.getDisplay(), SWT.CLOSE | SWT.MIN | SWT.MAX | SWT.RESIZE | SWT.TITLE);
        newShell.setImages(Window.getDefaultImages());
        newShell.setText(rootSash.getShell().getText());
        newShell.setLayout(new FillLayout());
        newShell.addListener(SWT.Close, new ShellCloseHandler(this));

        Control control = tabToDetach.getControl();
        Display disp = rootSash.getDisplay();
        Control active = disp.getFocusControl();
        Rectangle bounds = disp.map(tabToDetach.getFolder(),
                (Control) null, control.getBounds());
        if (mouseLoc != null) {
            Rectangle itemBounds = tabToDetach.getBounds();
            bounds.x = mouseLoc.x - itemBounds.width / 2;
            bounds.y = mouseLoc.y - itemBounds.height / 2;
        }

        // Focus is not yet in the new shell and the new manager has no active tab, so
        // getActiveFolder returns the folder created in its constructor.
        EditorTabManager locator = new EditorTabManager(newShell, false, folderInitializer);
        DecoratedTabFolder newFolder = locator.getActiveFolder();
        tabToDetach.setFolder(newFolder);
        locator.folderInitializer.accept(newFolder);

        // computeTrim grows the content bounds to the full window size so the content area keeps
        // the control's size.
        newShell.setBounds(newShell.computeTrim(
                bounds.x, bounds.y, bounds.width, bounds.height));
        newShell.open();
        // Focus is restored only if the previously focused control ended up in the new shell.
        if (active != null && !active.isDisposed() && active.getShell() == newShell)
            active.setFocus();

        if (welcomeEnabled)
            showWelcomeIfEmpty();
        WidgetUtils.refreshShell(newShell);
    }

    final void disposeAllTabs() {
        // Tabs are gathered from every live folder first and disposed afterwards, so the folder
        // loop ends before any disposal.
        List<ClosableTabItem> tabs = new ArrayList<>();
        for (DecoratedTabFolder folder : folders) {
            if (folder.isDisposed())
                continue;
            Collections.addAll(tabs, folder.getTabs());
        }
        for (ClosableTabItem tab : tabs) tab.dispose();
    }


    /**
     * If the new folder should be laid out in the container's own direction, it is added as a
     * sibling right after the tab's folder. Otherwise a nested container takes the folder's place,
     * the folder moves into it, and the new folder is added beside it. The outer weights are
     * restored because its child count is unchanged. The tab then moves to the new folder.
     */
    public void splitTab(ClosableTabItem tabToSplit, int direction) {
        DecoratedTabFolder parent = tabToSplit.getFolder();

        final Composite composite = parent.getParent();
        DecoratedTabFolder newFolder = null;
        if (composite instanceof ConnectionNode2) {
            ConnectionNode2 form = (ConnectionNode2) composite;
            if (direction == form.getOrientation()) {
                newFolder = newFolder(form, parent.getStyle());
                newFolder.moveBelow(parent);
            } else {
                int[] weights = form.getWeights();
                ConnectionNode2 childForm = createSash(form, direction);

                childForm.moveAbove(parent);
                parent.setParent(childForm);
                newFolder = newFolder(childForm, parent.getStyle());
                form.setWeights(weights);

            }
            if (newFolder != null) {
                tabToSplit.setFolder(newFolder);
            } else {
                Logger.error("Something went wrong...");
            }
        } else {
            Logger.error("Unexpected: folder of tabToSplit is not in a DpiSashForm");
        }
    }

    public void logState() {
        boolean debug = false && Logger.getLevel().compareTo(Level.DEBUG) >= 0;
        if (debug) {
            StringBuilder builder = new StringBuilder();
            builder.append("Report for " + this.getClass() + "." + hashCode() + "\n");


            builder.append("Sashes:\n");
            this.sashes.forEach(s -> builder.append("\t in " + s + " --> " + Arrays.asList(s.getChildren()) + "\n"));

            builder.append("Folders:\n");
            this.folders.forEach(s -> builder.append("\t in " + s + " --> " + Arrays.asList(s.getTabs()).stream().map(t -> t.isDisposed() ? "*disposed" : t.getText()).collect(Collectors.toList()) + "\n"));
            Logger.debug(builder);
        }
    }

    public void setActiveTab(ClosableTabItem activeTab) {
        this.activeTab = activeTab;
    }

    /**
     * Returns null once the root is disposed. Otherwise it tries, in order, a folder that is or
     * contains the focus control, the folder of a live active tab, and the first live folder. If
     * none of those exists, it creates a new folder in the root sash.
     */
    public DecoratedTabFolder getActiveFolder() {
        if (isDisposed())
            return null;
        Control ctrl = Display.getCurrent().getFocusControl();
        while (ctrl != null) {
            if (ctrl instanceof DecoratedTabFolder && folders.contains(ctrl))
                return (DecoratedTabFolder) ctrl;
            ctrl = ctrl.getParent();
        }

        if (activeTab != null && !activeTab.isDisposed() && !activeTab.getFolder().isDisposed())
            return activeTab.getFolder();
        for (DecoratedTabFolder folder : folders) {
            if (folder.isDisposed())
                continue;
            return folder;
        }
        Logger.error("No valid folder found, creating new!");
        return createFolder();
    }

    public boolean isWelcomeEnabled() {
        return welcomeEnabled;
    }

    /**
     * Returns the active tab's control only when it is an instance of the given type, otherwise
     * null.
     */
    public Object getControlOfType(Class type) {
        Control ctrl = getActiveControl();
        if (type.isInstance(ctrl))
            return ctrl;
        return null;
    }

    public int countTabs() {
        int total = 0;
        for (DecoratedTabFolder folder : folders) {
            // Disposed folders are skipped because reading their item count would fail.
            if(WidgetUtils.isNullOrDisposed(folder)) continue;
            total += folder.getItemCount();
        }
        return total;
    }

    public ClosableTabItem getActiveTab() {
        DecoratedTabFolder folder = getActiveFolder();
        return folder == null ? null : folder.getSelectedTab();
    }

    public Control getActiveControl() {
        ClosableTabItem item = getActiveTab();
        if (item != null && !item.isDisposed())
            return item.getControl();

        return null;
    }

    public ClosableTabItem findTab(Control ctrl) {
        // Matches by control identity, so only the tab whose control is exactly this one is
        // returned; focusTab walks up the parent chain to use it.
        for (DecoratedTabFolder folder : folders) {
            if (folder.isDisposed())
                continue;
            ClosableTabItem[] tabs = folder.getTabs();
            for (ClosableTabItem item : tabs) {
                if (!item.isDisposed() && item.getControl() == ctrl)
                    return item;
            }
        }
        return null;
    }

    public ClosableTabItem[] getAllTabs() {
        List tabs = new ArrayList();
        this.folders.forEach(folder -> {
            tabs.addAll(Arrays.asList(folder.getTabs()));
        });
        return (ClosableTabItem[]) tabs.toArray(new ClosableTabItem[tabs.size()]);
    }

    public void selectTab(ClosableTabItem tab) {
        // Selecting any tab this way removes the welcome tab when welcome mode is on.
        tab.getFolder().setSelection(tab);
        hideWelcome();
        selectionChanged();
    }

    /**
     * The factory is stored for folders created later and applied at once to every listed folder;
     * the other add methods below follow the same pattern.
     */
    public void addSelectionListenerFactory(SelectionListenerFactory factory) {
        selectionFactories.add(factory);
        folders.forEach(f -> f.addSelectionListener(factory.apply(f)));
    }

    public void addFocusListenerFactory(FocusListenerFactory factory) {
        focusFactories.add(factory);
        folders.forEach(f -> f.addFocusListener(factory.apply(f)));
    }

    public void addMouseListenerFactory(MouseListenerFactory factory) {
        mouseFactories.add(factory);
        folders.forEach(f -> f.addMouseListener(factory.apply(f)));
    }

    public void addListenerFactory(int type, ListenerFactory factory) {
        listenerFactories.add(new Pair(type, factory));
        folders.forEach(f -> f.addListener(type, factory.apply(f)));
    }

    public void addPaintListenerFactory(PaintListenerFactory factory) {
        paintFactories.add(factory);
        folders.forEach(f -> f.addPaintListener(factory.apply(f)));
    }

    /**
     * Called by newFolder for each new folder. The Pair's first element is the SWT event type and
     * its second is the factory.
     */
    protected void attachListeners(DecoratedTabFolder form) {
        selectionFactories.forEach((Consumer<SelectionListenerFactory>) m -> form.addSelectionListener(m.apply(form)));
        focusFactories.forEach((Consumer<FocusListenerFactory>) mm -> form.addFocusListener(mm.apply(form)));
        mouseFactories.forEach((Consumer<MouseListenerFactory>) mm -> form.addMouseListener(mm.apply(form)));
        listenerFactories.forEach(l -> form.addListener((Integer) ((Pair) l).getFirst(), (Listener) ((ListenerFactory) ((Pair) l).getSecond()).apply(form)));
        paintFactories.forEach((Consumer<PaintListenerFactory>) m -> form.addPaintListener(m.apply(form)));
    }

    public void addTabListener(TabCreationListener tabListener) {
        this.tabListeners.add(tabListener);
    }

    protected void notifyTabAdded(ClosableTabItem tab) {
        // Each registered listener is passed to the new tab's notifyListener.
        this.tabListeners.forEach(tab::notifyListener);
    }

    public boolean isDisposed() {
        return root.isDisposed();
    }

    public Shell getShell() {
        // Null when the root is null or disposed, so callers must handle a closed manager.
        if (WidgetUtils.isNullOrDisposed(root))
            return null;

        return root.getShell();
    }

    public ResourceTracker getResources() {
        return resources;
    }

    /**
     * Returns a copy of the registered managers, so changes to the registry do not affect a
     * caller's iteration.
     */
    public static Collection getAllManagers() {
        return new ArrayList(openManagers.values());
    }

    public static EditorTabManager forShell(Shell shell) {
        return (EditorTabManager) openManagers.get(shell);
    }

    public static void redrawAll() {
        Iterator it = openManagers.values().iterator();
        while (it.hasNext()) {
            EditorTabManager manager = (EditorTabManager) it.next();
            manager.redraw();
        }
    }

    public static void unregister(Shell shell) {
        openManagers.remove(shell);
    }

    /**
     * Closes each registered manager's live shell. Failures for one shell, or for the whole pass,
     * are logged at debug level and not rethrown.
     */
    public static void disposeAll() {
        try {
            for (Iterator it = openManagers.values().iterator(); it.hasNext(); ) {
                EditorTabManager locator = (EditorTabManager) it.next();
                if (locator != null) {
                    Shell shell = locator.getShell();
                    if (!WidgetUtils.isNullOrDisposed(shell)) {
                        try {
                            shell.dispose();
                        } catch (Throwable th) {
                            Logger.debug("Couldn't dispose shell: ", th);
                        }
                    }
                }
            }
        } catch (Throwable th) {
            Logger.debug("Failed to dispose all shells: ", th);
        }
    }

    /**
     * Returns the first live tab, from any registered manager, whose control is exactly this one.
     */
    public static ClosableTabItem findTabFor(Control ctrl) {
        for (Iterator it = openManagers.values().iterator(); it.hasNext(); ) {
            EditorTabManager locator = (EditorTabManager) it.next();
            if (locator != null) {
                ClosableTabItem tab = locator.findTab(ctrl);
                if (!WidgetUtils.isNullOrDisposed(tab))
                    return tab;
            }
        }
        return null;
    }

    protected ConnectionNode2 createSash(Composite root, int orientation) {
        // Every container is registered so onTabRemoved can dispose or collapse it later.
        ConnectionNode2 sash = new DefaultSplitContainer(root, orientation);
        this.sashes.add(sash);
        return sash;
    }


    public void redraw() {
        if (WidgetUtils.isNullOrDisposed(this.root))
            return;

        this.root.redraw();
        this.folders.forEach(Control::redraw);
    }


    private static final boolean ENABLED = true;
}
