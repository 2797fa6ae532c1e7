/*
 * Forwards a selection event to the owning page's selectAll, passing the page's primary and
 * secondary fields as they stand when the event fires.
 */
package unnamed;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class SelectAllSelectionAdapter
  extends SelectionAdapter
{
  final CollectionChoicePage owner;

  SelectAllSelectionAdapter(CollectionChoicePage owner) {
    this.owner = owner;
  }
  
  @Override
  public void widgetSelected(SelectionEvent event)
  {
    this.owner.selectAll(this.owner.primary, this.owner.secondary);
  }
}
