/*
 * Copies a checkbox's selection state into the settings' firstOption flag on every selection
 * event, so the stored flag follows the widget.
 */
package unnamed;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.Button;

class FirstOptionListener extends SelectionAdapter {
  final Button optionButton;
  final ExportDialogContext page;

  FirstOptionListener(ExportDialogContext page, Button optionButton) {
    this.page = page;
    this.optionButton = optionButton;
  }

  @Override
  public void widgetSelected(SelectionEvent e) {
    page.settings.firstOption = optionButton.getSelection();
  }
}
