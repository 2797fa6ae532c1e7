/*
 * Forwards a selection event to the owning page's expand, passing the page's primary and secondary
 * fields as they stand when the event fires.
 */
package unnamed;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class ExpandSelectionAdapter
  extends SelectionAdapter
{
  final CollectionChoicePage owner;

  ExpandSelectionAdapter(CollectionChoicePage owner) {
    this.owner = owner;
  }
  
  @Override
  public void widgetSelected(SelectionEvent event)
  {
    this.owner.expand(this.owner.primary, this.owner.secondary);
  }
}
