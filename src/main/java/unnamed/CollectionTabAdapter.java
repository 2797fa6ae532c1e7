/*
 * Binds a CollectionTab to one main window and one connection pool. Model lookups go through the
 * window's controller, and a collection entry's comparison specs become closable result tabs in
 * the window's screen tabs. openDialog shows the window's dialog on the window's own shell.
 */
package unnamed;

import java.util.List;

class CollectionTabAdapter extends CollectionTab {
    final MainWindow owner;
    final ConnectionPool collection;
    
    CollectionTabAdapter(final MainWindow owner, final ConnectionPool collection) {
        this.owner = owner;
        this.collection = collection;
    }
    
    @Override
    public ConnectionManager getModel() {
        return this.owner.controller.getModel();
    }
    
    @Override
    public ConnectionPool getCollection() {
        return this.collection;
    }
    
    @Override
    public void addTabs(final CollectionEntry item) {
        if (item == null) {
            return;
        }
        final List<ComparisonSpec> l = item.getSpecs();
        // Each spec gets its own folder and tab item, so an entry with three specs opens three
        // tabs and an empty spec list opens none.
        for (final ComparisonSpec extra : l) {
            final DecoratedTabFolder pg = this.owner.screenTabs.createFolder();
            final ComparisonResultTab newtab = new ComparisonResultTab(pg, extra, item.getFullName(), item.getSource(), item.getTarget(), this);
            final ClosableTabItem ti = this.owner.screenTabs.createItem(pg, 0);
            ti.setClosingListener(that -> {
                if (that.getControl() == newtab) {}
            });
            ti.setShowClose(true);
            // The label joins the source and target collection names with a Unicode right arrow.
            ti.setText(extra.getSource().getCollectionName() + "\u2192" + extra.getTarget().getCollectionName());
            ti.setControl(newtab);
            this.owner.screenTabs.addItem(ti);
        }
    }
    
    @Override
    public void openDialog() {
        this.owner.showDialog(this.owner.getShell());
    }
}
