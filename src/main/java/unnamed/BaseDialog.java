package unnamed;

import com.google.common.base.Strings;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;

/**
 * Provide to allow centering on the parent shell.
 *
 */
public abstract class BaseDialog extends Dialog {
	/**
	 * The parent shell used to center this shell over it.
	 */
	private final Shell parentShell;

	/**
	 * While set, Return doesn't reach the default button (see DialogTraverseListener).
	 */
	protected boolean traverseBlocked;
	
	/**
	 * Constructor.
	 * @param parentShell the parent shell
	 */
	protected BaseDialog(Shell parentShell) {
		// The parent is kept here as well, since open() activates it again after the dialog
		// returns.
		super(parentShell);
		
        this.parentShell = parentShell;
	}

	@Override
    public int open() {
        // The return code is passed through unchanged once the parent shell has been activated
        // again.
        int open = super.open();
        WidgetUtils.activate(parentShell);
        return open;
    }
    
    @Override
    public void create() {
        super.create();
        // Fitting comes before centering, so the centering uses the fitted size.
        fitShellToContent();
        centerOnParent();
        // The listener is added after the initial fitting and centering, so it does not see their
        // resize events.
        getShell().addListener(SWT.Resize, new DialogResizeListener(this));
        // Runs last, once the shell is sized and placed.
        afterCreate();
    }
    
    /**
     * Whether this dialog can be resized by the user.
     * @return true if resizable; false otherwise
     */
    protected boolean isResizable() {
        return true;
    }

    @Override
    protected void configureShell(Shell shell) {
        super.configureShell(shell);
        // The title is null unless setTitle2 was called before the shell was created. Later calls
        // set the shell text directly.
        if (null != title) {
            shell.setText(title);
        }
        // The dialog takes the parent shell's icons.
        Image[] images = getParentShell().getImages();
        if (null != images) {
            shell.setImages(images);
        }
    }
    
    @Override
    protected Control createDialogArea(Composite parent) {
        Composite composite = (Composite)super.createDialogArea(parent);
        composite.addTraverseListener(new DialogTraverseListener(this));
        return composite;
    }
    
    /**
     * Callback to perform additional tasks at the end of the create phase.
     */
    protected void afterCreate() {
    }
    
    /**
     * Add an expanding label to fill in the space to push the left
     * and right sides as far apart as possible.
     * @param composite the composite with a grid layout to add the spacer to
     */
    protected void addSpacer(Composite composite) {
        ((GridLayout)composite.getLayout()).numColumns++;
        ((GridLayout)composite.getLayout()).makeColumnsEqualWidth = false;
        // This label takes the grabbed horizontal space. The column count is raised first so the
        // label gets its own column.
        new Label(composite, SWT.NONE).setLayoutData(GridDataBuilder.defaults()
                .align(4, 4)
                .grab(true, false)
                .create());
    }
    
    /**
     * The dialog title.
     */
    private String title;
    
    /**
     * Answer the dialog title.
     */
    public String getTitle() {
        return title;
    }
    
    /**
     * Set the title of the dialog.
     * @param title the dialog title
     */
    public void setTitle2(String title) {
        this.title = title;
        // Before the shell exists, the title is only stored and then applied by configureShell.
        if (null != getShell()) {
            getShell().setText(title);
        }
    }
    
    /**
	 * Whether the dialog has been resized (or thinks it has!)
	 * since first showing.
	 */
	boolean sized = false;
	
	/**
	 * Fit the shell to the content to ensure that while the user can
	 * resize the shell, it will never be any smaller than is necessary
	 * to display the data.
	 */
	protected void fitShellToContent() {
		boolean sized = this.sized;
		// The old minimum is cleared first, because SWT will not set a size below the minimum
		// size.
		getShell().setMinimumSize(0, 0);
		getShell().layout(true, true); // layout contents
		Point newMinimum = getShell().computeSize(SWT.DEFAULT, SWT.DEFAULT, true);
		Point currentSize = getShell().getSize();
		// On first showing the shell takes exactly the computed size. Later it only grows to the
		// minimum and keeps any larger user size.
		if (!sized) {
			getShell().setSize(newMinimum);
		} else {
			Point newSize = new Point(Math.max(newMinimum.x, currentSize.x),
					Math.max(newMinimum.y, currentSize.y));
			getShell().setSize(newSize);
		}
		// The new minimum stops the user from shrinking the shell below its content.
		getShell().setMinimumSize(newMinimum);
		this.sized = sized;
	}

	/**
	 * The preference key to key off of to store sizing/position, etc info.
	 */
    private String preferenceKey = "";
    
    /**
     * Set the preference key for sizing/position, etc info.
     * @param preferenceKey the key
     */
    public void setPreferenceKey(String preferenceKey) {
        this.preferenceKey = preferenceKey;
    }
    
    /**
     * Center the shell on the parent shell, then restore the saved size and
     * location if a preference key is set. If no parent shell then
     * no center will happen.
     */
    protected void centerOnParent() {
        if (null == getParentShell() || null == getShell()) {
            return;
        }
        Rectangle parentRect = getParentShell().getBounds();
        Rectangle dialogRect = getShell().getBounds();
        
        // For example, a parent at x 100 and width 800 with a dialog width of 400 gives x = (800 -
        // 400) / 2 + 100 = 300.
        int x = (parentRect.width - dialogRect.width) / 2 + parentRect.x;
        int y = (parentRect.height - dialogRect.height) / 2 + parentRect.y;
        getShell().setLocation(new Point(x, y));
        
        // A saved size and location, if present, override the centered position. A blank key skips
        // the restore.
        if (!(Strings.nullToEmpty(preferenceKey).trim().isEmpty())) {
            // The key gets the same suffix that close() uses to save, so loading and saving match.
            String key = preferenceKey + WidgetUtils.getKeySuffix(getShell());
            getShell().setSize(AppProperties.INSTANCE.getPreferenceSettings().loadSize(
                    key, getShell().getSize()));
            getShell().setLocation(AppProperties.INSTANCE.getPreferenceSettings().loadLocation(
                    key, getShell().getLocation()));
        }
    }
    
    /**
     * Enable or disable the controls in the given composite tree.
     * @param parent the root of the composite tree
     * @param enabled whether to enable the controls
     */
    protected void setChildrenEnabled(Composite parent, boolean enabled) {
        Control[] children = parent.getChildren();
        for (int i = 0; i < children.length; i++) {
            if (children[i] instanceof Composite) {
                // Composites recurse, and the composite itself is set by the parent.setEnabled
                // call inside that recursion.
                setChildrenEnabled((Composite)children[i], enabled);
            } else {
                children[i].setEnabled(enabled);
            }
        }
        parent.setEnabled(enabled);
    }
    
    @Override
    public boolean close() {
        // Size and location are saved before super.close(), since the shell cannot be read once
        // disposed.
        if (!(Strings.nullToEmpty(preferenceKey).trim().isEmpty()) && !WidgetUtils.isDisposed(getShell())) {
            String key = preferenceKey + WidgetUtils.getKeySuffix(getShell());
            AppProperties.INSTANCE.getPreferenceSettings().saveSize(key, getShell().getSize());
            AppProperties.INSTANCE.getPreferenceSettings().saveLocation(key, getShell().getLocation());
        }
        return super.close();
    }
}
