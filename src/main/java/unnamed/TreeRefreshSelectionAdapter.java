/*
 * Forwards a selection event to the owning page's refresh, passing the tree and viewer fixed at
 * construction rather than the page's own fields; the event's contents are ignored.
 */
package unnamed;

import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.Tree;

class TreeRefreshSelectionAdapter
  extends SelectionAdapter
{
  final Tree tree;
  final TreeViewer viewer;
  final CollectionChoicePage owner;

  TreeRefreshSelectionAdapter(CollectionChoicePage owner, Tree tree, TreeViewer viewer)
  {
    this.owner = owner;
    this.tree = tree;
    this.viewer = viewer;
  }
  
  @Override
  public void widgetSelected(SelectionEvent event)
  {
    this.owner.refresh(this.tree, this.viewer);
  }
}
