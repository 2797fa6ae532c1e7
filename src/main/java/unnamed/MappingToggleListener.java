/*
 * On every selection event of the mapping checkbox, enables or disables the customize and edit
 * buttons to match its state and records that state as the settings' customMapping flag.
 */
package unnamed;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.Button;

class MappingToggleListener extends SelectionAdapter {
  final Button customizeButton;
  final Button mappingCheckbox;
  final Button editButton;
  final ExportDialogContext page;

  MappingToggleListener(ExportDialogContext page, Button customizeButton, Button mappingCheckbox, Button editButton) {
    this.page = page;
    this.customizeButton = customizeButton;
    this.mappingCheckbox = mappingCheckbox;
    this.editButton = editButton;
  }

  @Override
  public void widgetSelected(SelectionEvent e) {
    // All three targets read the same checkbox state, so the buttons and the stored flag stay in
    // step.
    customizeButton.setEnabled(mappingCheckbox.getSelection());
    editButton.setEnabled(mappingCheckbox.getSelection());
    page.settings.customMapping = mappingCheckbox.getSelection();
  }
}
