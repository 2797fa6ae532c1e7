/*
 * Wizard dialog for a BaseWizard that asks the current BasePage before acting on Next, Back,
 * Cancel and Help. It sizes its shell to the content and can remember size and location under a
 * persistence key. create runs a fixed sequence: build, size, centre, restore saved bounds, start
 * watching resizes, then switch the pages to refresh on show. close saves the bounds under the
 * same key before the shell is disposed, and DialogTraverseListener reads traverseBlocked to
 * suppress one kind of keyboard traversal.
 */
package unnamed;

import com.google.common.base.Strings;

import java.util.stream.Stream;

import org.eclipse.jface.wizard.IWizard;
import org.eclipse.jface.wizard.IWizardPage;
import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Shell;
import org.pmw.tinylog.Logger;

public class PersistentWizardDialog extends WizardDialog
{
    /**
     * DialogTraverseListener reads this on every traversal, so a change takes effect immediately.
     */
    protected boolean traverseBlocked;
    /**
     * ShellResizeListener sets this once the shell is resized; sizeShell then keeps a larger
     * current size instead of shrinking the shell to the content.
     */
    boolean sizeChanged;
    /**
     * A blank or null key turns persistence off; otherwise the key prefixes the preference keys
     * and is followed by a per-shell suffix.
     */
    private String persistenceKey;

    public PersistentWizardDialog(final Shell shell, final BaseWizard wizard) {
        this(shell, wizard, "");
    }

    public PersistentWizardDialog(final Shell shell, final BaseWizard wizard, final String persistenceKey) {
        super(shell, wizard);
        this.traverseBlocked = false;
        this.persistenceKey = "";
        this.persistenceKey = persistenceKey;
    }

    public PersistentWizardDialog(final Shell shell, final BaseWizard wizard, final boolean persistIfNoKey) {
        // With persistIfNoKey true, the key is the wizard's canonical class name plus "_"; for
        // class p.W the key is "p.W_".
        this(shell, wizard, persistIfNoKey ? (wizard.getClass().getCanonicalName() + "_") : "");
    }

    @Override
    protected void nextPressed() {
        // Next goes ahead only when validatePage passes. An exception from validation or from the
        // page change is logged and shown in an error dialog instead of leaving the button
        // handler. The Back, Cancel and Help handlers follow the same pattern with canGoBack,
        // confirmCancel and canHelp.
        final IWizardPage currentPage = this.getCurrentPage();
        if (currentPage instanceof BasePage) {
            try {
                if (((BasePage)currentPage).validatePage()) {
                    super.nextPressed();
                }
            }
            catch (Exception ex) {
                Logger.error(ex);
                MessageDialogs.openError(this.getShell(), "Error", ex.getMessage());
            }
        }
        else {
            // A page not derived from BasePage gets the standard behaviour with no checks.
            super.nextPressed();
        }
    }

    @Override
    protected void backPressed() {
        final IWizardPage currentPage = this.getCurrentPage();
        if (currentPage instanceof BasePage) {
            try {
                if (((BasePage)currentPage).canGoBack()) {
                    super.backPressed();
                }
            }
            catch (Exception ex) {
                Logger.error(ex);
                MessageDialogs.openError(this.getShell(), "Error", ex.getMessage());
            }
        }
        else {
            super.backPressed();
        }
    }

    @Override
    protected void cancelPressed() {
        final IWizardPage currentPage = this.getCurrentPage();
        if (currentPage instanceof BasePage) {
            try {
                if (((BasePage)currentPage).confirmCancel()) {
                    super.cancelPressed();
                }
            }
            catch (Exception ex) {
                Logger.error(ex);
                MessageDialogs.openError(this.getShell(), "Error", ex.getMessage());
            }
        }
        else {
            super.cancelPressed();
        }
    }

    @Override
    protected void helpPressed() {
        final IWizardPage currentPage = this.getCurrentPage();
        if (currentPage instanceof BasePage) {
            try {
                if (((BasePage)currentPage).canHelp()) {
                    super.helpPressed();
                }
            }
            catch (Exception ex) {
                Logger.error(ex);
                MessageDialogs.openError(this.getShell(), "Error", ex.getMessage());
            }
        }
        else {
            super.helpPressed();
        }
    }

    @Override
    protected void createButtonsForButtonBar(final Composite parent) {
        // The buttons must exist before they are relabelled. A lookup by id returns null for a
        // button this dialog did not create, and that button is skipped.
        super.createButtonsForButtonBar(parent);
        final BaseWizard customWizard = this.getCustomWizard();
        // The button for each id gets the label from the matching getter of the wizard.
        final Button button = this.getButton(14);
        if (button != null) {
            button.setText(customWizard.getBackLabel());
        }
        final Button button2 = this.getButton(15);
        if (button2 != null) {
            button2.setText(customWizard.getNextLabel());
        }
        final Button button3 = this.getButton(16);
        if (button3 != null) {
            button3.setText(customWizard.getFinishLabel());
        }
        final Button button4 = this.getButton(1);
        if (button4 != null) {
            button4.setText(customWizard.getCancelLabel());
        }
        final Button button5 = this.getButton(17);
        if (button5 != null) {
            button5.setText(customWizard.getHelpLabel());
        }
    }

    protected BaseWizard getCustomWizard() {
        return (BaseWizard)super.getWizard();
    }

    public void setPersistenceKey(final String persistenceKey) {
        this.persistenceKey = persistenceKey;
    }

    @Override
    protected Control createDialogArea(final Composite parent) {
        final Composite composite = (Composite)super.createDialogArea(parent);
        // The listener is attached to the dialog area composite, so it sees traversals that come
        // from the page content.
        composite.addTraverseListener(new DialogTraverseListener(this));
        return composite;
    }

    @Override
    public void create() {
        // The order matters. The shell is built before it is sized, and sized before centring
        // reads its bounds. The resize listener is added only after the saved bounds are restored,
        // so neither the computed size nor the restored size counts as a user resize.
        super.create();
        this.sizeShell();
        this.positionShell();
        this.getShell().addListener(11, new ShellResizeListener(this));
        this.afterCreate();
        // Pages shown during super.create did not refresh. Setting each page's current visibility
        // again now refreshes the visible page, and refreshOnShow makes every later show refresh
        // as well.
        Stream.of(this.getCustomWizard().getPages()).filter(iWizardPage -> iWizardPage instanceof BasePage).map(o -> (BasePage)o).forEach(page -> {
            page.setRefreshOnShow(true);
            page.setVisible(page.isVisible());
        });
    }

    protected void sizeShell() {
        // setSize fires the resize listener, so the flag is restored afterwards
        final boolean sizeChanged = this.sizeChanged;
        // The previous minimum is dropped so the shell can be set to a smaller computed size.
        this.getShell().setMinimumSize(0, 0);
        // Laying out with cache flushing makes the preferred size reflect the current content.
        this.getShell().layout(true, true);
        Point computeSize = this.getShell().computeSize(-1, -1, true);
        // Never wider than the display (as JFace's constrained bounds, which this sizing replaces):
        // wider content is laid out, and its descriptions wrapped, in the display's width.
        final int displayWidth = this.getShell().getDisplay().getClientArea().width;
        // Example: content 2000 pixels wide on a client area 1920 wide, with 16 pixels of trim, is
        // recomputed with a width hint of 1904.
        if (computeSize.x > displayWidth) {
            computeSize = this.getShell().computeSize(displayWidth - this.getShell().computeTrim(0, 0, 0, 0).width, -1, true);
        }
        final Point size = this.getShell().getSize();
        // Example: a computed size of 600x400 with a user-resized shell of 700x350 gives 700x400,
        // which keeps the user's width and fits the content's height; without a user resize the
        // shell becomes exactly 600x400.
        if (!sizeChanged) {
            this.getShell().setSize(computeSize);
        }
        else {
            final Point value = new Point(Math.max(computeSize.x, size.x), Math.max(computeSize.y, size.y));
            this.getShell().setSize(value);
        }
        // The computed size also becomes the minimum, so the user cannot shrink the shell below
        // its content.
        this.getShell().setMinimumSize(computeSize);
        this.sizeChanged = sizeChanged;
    }

    protected void positionShell() {
        if (this.getParentShell() != null && this.getShell() != null) {
            final Rectangle bounds = this.getParentShell().getBounds();
            final Rectangle bounds2 = this.getShell().getBounds();
            // Centres the dialog on its parent. Example: a parent at x 100 with width 1000 and a
            // dialog 600 wide gives x 100 + 200 = 300; y is worked out the same way.
            final int n = (bounds.width - bounds2.width) / 2 + bounds.x;
            final int n2 = (bounds.height - bounds2.height) / 2 + bounds.y;
            this.getShell().setLocation(new Point(n, n2));
            // Saved values override the centred bounds; when nothing was stored, the current size
            // and location are used as defaults.
            if (!Strings.nullToEmpty(this.persistenceKey).trim().isEmpty()) {
                // Built the same way as the key in close, so saved and loaded bounds match.
                final String s = this.persistenceKey + TabUtil.shellKeySuffix(this.getShell());
                this.getShell().setSize(AppProperties.INSTANCE.getPreferenceSettings().loadSize(s, this.getShell().getSize()));
                this.getShell().setLocation(AppProperties.INSTANCE.getPreferenceSettings().loadLocation(s, this.getShell().getLocation()));
            }
            return;
        }
    }

    protected void afterCreate() {
    }

    @Override
    protected void configureShell(final Shell shell) {
        super.configureShell(shell);
        final Shell parentShell = this.getParentShell();
        if (parentShell != null) {
            // The dialog takes the parent's window icons when the parent has any.
            final Image[] images = parentShell.getImages();
            if (null != images) {
                shell.setImages(images);
            }
        }
    }

    @Override
    public boolean close() {
        // Saved before super.close, while the shell still exists; a disposed or missing shell
        // saves nothing.
        if (!Strings.nullToEmpty(this.persistenceKey).trim().isEmpty() && !TabUtil.isNullOrDisposed(this.getShell())) {
            final String s = this.persistenceKey + TabUtil.shellKeySuffix(this.getShell());
            AppProperties.INSTANCE.getPreferenceSettings().saveSize(s, this.getShell().getSize());
            AppProperties.INSTANCE.getPreferenceSettings().saveLocation(s, this.getShell().getLocation());
        }
        return super.close();
    }

    @Override
    protected IWizard getWizard() {
        return this.getCustomWizard();
    }
}
