/*
 * Forwards a selection event to the owning page's reset, passing the page's primary and secondary
 * fields as they stand when the event fires.
 */
package unnamed;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class ResetSelectionAdapter
  extends SelectionAdapter
{
  final CollectionChoicePage owner;

  ResetSelectionAdapter(CollectionChoicePage owner) {
    this.owner = owner;
  }
  
  @Override
  public void widgetSelected(SelectionEvent event)
  {
    this.owner.reset(this.owner.primary, this.owner.secondary);
  }
}
