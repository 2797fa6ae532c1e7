/*
 * Wizard page with a path text field and a browse tool item; the subclass's validatePath checks
 * the typed path. PathTextModifyListener copies every edit into currentPath, and
 * BrowseSelectionListener fills the field from browseForPath. validatedPath holds the last path
 * that passed, so getValidationError calls validatePath again only when currentPath has changed
 * since then. The static checkPath helper is available to subclasses, and getLocation and
 * isPathCompressed turn the chosen path into the export target.
 */
package unnamed;

import com.google.common.base.Strings;

import java.io.File;
import java.nio.file.InvalidPathException;
import java.nio.file.Path;
import java.nio.file.Paths;

import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;
import org.eclipse.swt.widgets.ToolBar;
import org.eclipse.swt.widgets.ToolItem;

public abstract class FileSelectionPage extends BasePage
{
    private Label hintLabel;
    protected Text pathText;
    /**
     * Null until a path passes validation, and set back to null after browsing so the same path is
     * checked again.
     */
    protected String validatedPath;
    protected String currentPath;

    protected FileSelectionPage(final String title) {
        super("", title, null);
        this.validatedPath = null;
        // Starts as an empty string rather than null, so the first validation passes "" to
        // validatePath.
        this.currentPath = "";
    }

    protected FileSelectionPage(final String pageName, final String title, final ImageDescriptor titleImage) {
        super(pageName, title, titleImage);
        this.validatedPath = null;
        this.currentPath = "";
    }

    protected abstract String validatePath(final String p0);

    protected abstract String browseForPath();

    protected Image getBrowseIcon() {
        return ImageLoader.getImage("/t3/utils/fc/16x16/folder_explore.png");
    }

    protected abstract String getHintText();

    public String getPath() {
        return this.currentPath;
    }

    protected boolean isValidationCurrent() {
        return this.validatedPath != null && this.validatedPath.equals(this.currentPath);
    }

    @Override
    protected final void createContent(final Composite parent) {
        this.buildContent(parent, this.getLayoutBuilder());
    }

    /**
     * Builds two columns: an optional hint label spanning both, then the path field beside the
     * browse tool bar. ModalChoicePage overrides this method and calls it inside its own details
     * composite.
     */
    protected void buildContent(final Composite parent, final GridLayoutBuilder filesComposite) {
        final Composite composite = new Composite(parent, 0);
        composite.setLayout(filesComposite.numColumns(2).create());
        composite.setLayoutData(LayoutDataBuilder.fillDefaults().grab(true, false).create());
        // The hint label exists only if getHintText is non-empty when the controls are built. Its
        // three-line placeholder reserves the height until setVisible sets the real text.
        if (!Strings.isNullOrEmpty(this.getHintText())) {
            (this.hintLabel = new Label(composite, 0)).setLayoutData(LayoutDataBuilder.fillDefaults().span(2, 1).grab(true, false).create());
            this.hintLabel.setText(".\n.\n.");
        }
        else {
            this.hintLabel = null;
        }
        (this.pathText = new Text(composite, 2048)).setText("");
        this.pathText.setLayoutData(LayoutDataBuilder.swtDefaults().align(4, 4).grab(true, false).create());
        this.pathText.addModifyListener(new PathTextModifyListener(this));
        final ToolBar toolBar = new ToolBar(composite, 8388608);
        toolBar.setLayoutData(LayoutDataBuilder.swtDefaults().align(16384, 16777216).create());
        final ToolItem item = new ToolItem(toolBar, 8);
        item.setImage(this.getBrowseIcon());
        item.addSelectionListener(new BrowseSelectionListener(this));
    }

    @Override
    public String getValidationError() {
        // Example: after "a.json" passes, validatedPath is "a.json"; editing the field to "b.json"
        // makes the cached result stale, so validatePath runs once more.
        if (!this.isValidationCurrent()) {
            final String error = this.validatePath(this.currentPath);
            if (Strings.isNullOrEmpty(error)) {
                this.validatedPath = this.currentPath;
            }
            else {
                return error;
            }
        }
        // Success is reported as an empty string, which validatePage treats as no error.
        return "";
    }

    /**
     * Checks run in order and the first failure's message is returned; "" means the path is
     * acceptable. With writable set, FileUtils.canWriteOrCreate must pass. With readable set, the
     * file must exist and be readable. An existing path must not be a directory. Example: a
     * missing "out.json" with writable true and readable false passes if it can be created,
     * because a missing file returns "" before the directory check.
     */
    protected static String checkPath(final String path, final boolean writable, final boolean readable) {
        if (Strings.isNullOrEmpty(path)) {
            return "Please select a target file.";
        }
        Path normalize;
        try {
            // A relative path resolves against the working directory, and the messages below show
            // this absolute form.
            normalize = Paths.get(path).normalize().toAbsolutePath();
        }
        catch (InvalidPathException ex) {
            return "Invalid file name: " + ex.getMessage();
        }
        final File file = normalize.toFile();
        if (writable && !FileUtils.canWriteOrCreate(file)) {
            return "You don't have write/create permission for '" + normalize + "'.";
        }
        if (readable && !file.exists()) {
            return "Does not exist: " + normalize;
        }
        if (readable && !file.canRead()) {
            return "You don't have read permissions for '" + normalize + "'.";
        }
        if (!file.exists()) {
            return "";
        }
        if (file.isDirectory()) {
            return normalize + " is a directory, not a file.";
        }
        return "";
    }

    @Override
    public void refresh() {
        super.refresh();
        // Focus goes back to the path field while the current text has not passed validation.
        if (!this.isValidationCurrent()) {
            this.pathText.setFocus();
        }
    }

    @Override
    public void setVisible(final boolean visible) {
        if (visible && !TabUtil.isNullOrDisposed(this.hintLabel)) {
            this.hintLabel.setText(Strings.nullToEmpty(this.getHintText()));
            // The grandparent is laid out again so the label's new height takes effect.
            this.hintLabel.getParent().getParent().layout();
        }
        super.setVisible(visible);
    }

    public ExportTarget getLocation() {
        return FileBsonSource.forPath(this.getPath());
    }

    public boolean isPathCompressed() {
        return FileUtils.isCompressed(Paths.get(this.getPath()));
    }
}
