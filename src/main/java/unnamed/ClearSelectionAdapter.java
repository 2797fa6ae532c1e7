/*
 * Forwards a selection event to the owning page's collapse, passing the page's primary and
 * secondary fields as they stand when the event fires.
 */
package unnamed;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class ClearSelectionAdapter
  extends SelectionAdapter
{
  final CollectionChoicePage owner;

  ClearSelectionAdapter(CollectionChoicePage owner) {
    this.owner = owner;
  }
  
  @Override
  public void widgetSelected(SelectionEvent event)
  {
    this.owner.collapse(this.owner.primary, this.owner.secondary);
  }
}
