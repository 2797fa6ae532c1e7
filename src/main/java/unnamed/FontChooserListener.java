/*
 * Opens a font picker when the preferences font button is clicked. The pick is written straight
 * into the PreferencesDialog's editorFont field and the button is relabelled through
 * updateFontButton. The application font changes only when the dialog's own apply step later reads
 * editorFont.
 */
package unnamed;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.FontData;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.FontDialog;
import org.eclipse.swt.widgets.Shell;

class FontChooserListener extends SelectionAdapter {

    final FontData originalFont;
    final Button fontButton;
    final PreferencesDialog dialog;

    FontChooserListener(PreferencesDialog preferencesDialog, FontData font, Button fontButton) {
        dialog = preferencesDialog;
        originalFont = font;
        this.fontButton = fontButton;
    }

    @Override
    public void widgetSelected(final SelectionEvent e) {
        final Shell shell = dialog.getShell();
        final FontDialog dlg = new FontDialog(shell);
        // Preselects the font picked earlier in this dialog session, or otherwise the font the
        // listener was created with. open returns null on cancel, which leaves editorFont
        // untouched.
        dlg.setFontList(dialog.editorFont == null ? new FontData[]{originalFont} : new FontData[]{dialog.editorFont});
        final FontData newData = dlg.open();
        if (newData != null) {
            dialog.editorFont = newData;
            dialog.updateFontButton(newData, fontButton);
        }
    }

}
