/*
 * A dialog where the user picks a target connection and database, and also a target collection
 * when the source is a single collection. Choosing a connection refills the database combo from
 * that server, and changing the database refills the collection combo. Both combos start from the
 * source's names. okPressed checks the choice and builds a CollectionEntry with createEntry. The
 * dialog closes only when the entry holds at least one spec, and callers read the result with
 * getEntry.
 */
package unnamed;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.pmw.tinylog.Logger;

/**
 * "Compare To...": picks the target of a comparison among the open connections. A collection is
 * compared with a target collection; a database with a target database, collection by collection
 * for the collections of the same name.
 */
class CompareTargetDialog extends BaseDialog {

    /**
     * A private copy of the given list; the connection combo's item indexes map to positions in
     * this list.
     */
    private final List<DatabaseConnection> connections = new ArrayList<>();
    private final DatabaseConnection sourceConnection;
    private final String sourceDatabase;
    /** Null when a whole database is compared. */
    private final String sourceCollection;

    private Combo connectionCombo;
    private Combo databaseCombo;
    /**
     * Left null in database mode, which fillCollections and okPressed both test for.
     */
    private Combo collectionCombo;
    /**
     * Stays null until OK succeeds.
     */
    private CollectionEntry entry;

    CompareTargetDialog(Shell parent, List<DatabaseConnection> connections, DatabaseConnection sourceConnection,
            String sourceDatabase, String sourceCollection) {
        super(parent);
        // Copying means later changes to the caller's list cannot shift the combo-to-connection
        // mapping.
        this.connections.addAll(connections);
        this.sourceConnection = sourceConnection;
        this.sourceDatabase = sourceDatabase;
        this.sourceCollection = sourceCollection;
        setTitle2("Compare To");
    }

    @Override
    protected Control createDialogArea(Composite parent) {
        Composite area = (Composite) super.createDialogArea(parent);
        // Two columns, so each row holds a label followed by its control.
        area.setLayout(GridLayoutBuilder.swtDefaults().numColumns(2).margins(10, 10).create());
        new Label(area, SWT.NONE).setText("Source:");
        new Label(area, SWT.NONE).setText(sourceDatabase + (sourceCollection == null ? "" : "." + sourceCollection)
                + " (" + sourceConnection.getConnectionName() + ")");

        new Label(area, SWT.NONE).setText("Target connection:");
        // Read-only, so the selection index always names one entry of connections.
        connectionCombo = new Combo(area, SWT.READ_ONLY);
        connectionCombo.setLayoutData(GridDataBuilder.fillDefaults().grab(true, false).hint(300, -1).create());
        for (DatabaseConnection c : connections) {
            connectionCombo.add(c.getConnectionName());
        }
        new Label(area, SWT.NONE).setText("Target database:");
        // Editable, so a database that is not listed, or not yet created, can be typed in.
        databaseCombo = new Combo(area, SWT.DROP_DOWN);
        databaseCombo.setLayoutData(GridDataBuilder.fillDefaults().grab(true, false).create());
        if (sourceCollection != null) {
            new Label(area, SWT.NONE).setText("Target collection:");
            collectionCombo = new Combo(area, SWT.DROP_DOWN);
            collectionCombo.setLayoutData(GridDataBuilder.fillDefaults().grab(true, false).create());
            // Listening to both Selection and Modify means picking from the list and typing both
            // refill the collections.
            databaseCombo.addListener(SWT.Selection, e -> fillCollections());
            databaseCombo.addListener(SWT.Modify, e -> fillCollections());
        }
        connectionCombo.addListener(SWT.Selection, e -> fillDatabases());
        // Starts on the source connection, or on the first one when the source is not in the list;
        // max turns indexOf's -1 into 0.
        connectionCombo.select(Math.max(0, connections.indexOf(sourceConnection)));
        // Called directly because select does not fire a Selection event, so the listener above
        // would not run.
        fillDatabases();
        return area;
    }

    private DatabaseConnection selectedConnection() {
        int i = connectionCombo.getSelectionIndex();
        // -1 means nothing is selected, for example when the list is empty.
        return i < 0 ? null : connections.get(i);
    }

    private void fillDatabases() {
        DatabaseConnection c = selectedConnection();
        // Cleared first so that a failed listing leaves no names from the previous connection.
        databaseCombo.removeAll();
        if (c == null) {
            return;
        }
        try {
            // Listed from the server; on failure the combo stays empty, but the source name is
            // still set below.
            for (String db : c.getClient().listDatabaseNames()) {
                databaseCombo.add(db);
            }
        } catch (RuntimeException ex) {
            Logger.warn(ex, "Cannot list the databases of {}", c.getConnectionName());
        }
        // Example: with source "shop" listed at index 2, that item is selected; otherwise "shop"
        // is entered as free text.
        int i = databaseCombo.indexOf(sourceDatabase);
        if (i >= 0) {
            databaseCombo.select(i);
        } else {
            databaseCombo.setText(sourceDatabase);
        }
        // Keeps the collection combo in step with the database chosen here.
        fillCollections();
    }

    private void fillCollections() {
        DatabaseConnection c = selectedConnection();
        // Nothing to do in database mode or when no connection is selected.
        if (collectionCombo == null || c == null) {
            return;
        }
        // Saved before the refill so a name the user typed survives it.
        String old = collectionCombo.getText();
        collectionCombo.removeAll();
        String db = databaseCombo.getText().trim();
        // With an empty database name nothing is looked up and the collection list stays empty.
        if (!db.isEmpty()) {
            try {
                for (String name : c.getClient().getDB(db).getCollectionNames()) {
                    collectionCombo.add(name);
                }
            } catch (RuntimeException ex) {
                Logger.warn(ex, "Cannot list the collections of {}", db);
            }
        }
        // Example: with nothing typed, the source collection name is proposed; with "orders" typed
        // earlier, "orders" stays.
        collectionCombo.setText(old.isEmpty() ? sourceCollection : old);
    }

    @Override
    protected void okPressed() {
        DatabaseConnection target = selectedConnection();
        String db = databaseCombo.getText().trim();
        // Null marks database mode; in collection mode an empty name is rejected below.
        String coll = collectionCombo == null ? null : collectionCombo.getText().trim();
        // The dialog stays open after the message, so the user can correct the choice.
        if (target == null || db.isEmpty() || (coll != null && coll.isEmpty())) {
            MessageDialogs.openInformation(getShell(), "Compare To", "Please choose the target of the comparison.");
            return;
        }
        // In database mode this lists the collections on both servers before the dialog can close.
        entry = createEntry(sourceConnection, sourceDatabase, sourceCollection, target, db, coll);
        // Only possible in database mode, when the two databases share no non-system collection
        // name; the dialog stays open.
        if (entry.getSpecs().isEmpty()) {
            MessageDialogs.openInformation(getShell(), "Compare To",
                    "The databases have no collection of the same name to compare.");
            return;
        }
        // Closes with OK only once a usable entry exists.
        super.okPressed();
    }

    /**
     * The entry for a collection (one spec) or a database (one spec per source collection that
     * the target database also has, system collections left out).
     */
    static CollectionEntry createEntry(DatabaseConnection source, String sourceDb, String sourceColl,
            DatabaseConnection target, String targetDb, String targetColl) {
        // Example: orders in shop on connection A against orders in shop2 on connection B gives
        // "shop.orders (A) → shop2.orders (B)"; in database mode the collection parts are left
        // out.
        String title = sourceDb + (sourceColl == null ? "" : "." + sourceColl) + " (" + source.getConnectionName()
                + ") \u2192 " + targetDb + (targetColl == null ? "" : "." + targetColl) + " ("
                + target.getConnectionName() + ")";
        CollectionEntry entry = new CollectionEntry(source, target, title);
        // Collection mode: exactly one spec, using the target collection as given, even when its
        // name differs from the source's.
        if (sourceColl != null) {
            entry.getSpecs().add(new ComparisonSpec(new CollectionSpec(source.getConnectionInfo(), sourceDb, sourceColl),
                    new CollectionSpec(target.getConnectionInfo(), targetDb, targetColl)));
            return entry;
        }
        // Database mode: the target names are read once, then looked up for each source
        // collection.
        java.util.Set<String> targetNames = target.getClient().getDB(targetDb).getCollectionNames();
        for (String name : source.getClient().getDB(sourceDb).getCollectionNames()) {
            // Collections whose names start with "system." are skipped, and a source collection
            // absent from the target gets no spec; specs follow the order of the source listing.
            if (!name.startsWith("system.") && targetNames.contains(name)) {
                entry.getSpecs().add(new ComparisonSpec(new CollectionSpec(source.getConnectionInfo(), sourceDb, name),
                        new CollectionSpec(target.getConnectionInfo(), targetDb, name)));
            }
        }
        return entry;
    }

    CollectionEntry getEntry() {
        return entry;
    }
}
