/*
 * Shows a collection's scanned schema in a document viewer. The constructor starts the scan with
 * this dialog as its listener, and an uncancelled result document is shown through the display's
 * asyncExec.
 */
package unnamed;

import org.eclipse.swt.widgets.Shell;

public class SchemaScanDialog extends DocumentViewer implements SchemaScanListener {

	private SchemaScanner schemaScanner = new DefaultSchemaScanner();
	
	public SchemaScanDialog(Shell aParentShell, DatabaseConnection aConnection, String aDbName, String aCollectionName) {
		super(aParentShell, null);
		
		schemaScanner.scanSchema( aConnection, aDbName, aCollectionName, 3, this);
		
	}
	
	@Override
	public void schemaScanDone(Document2 aDoc, boolean aCancelled) {
		getShell().getDisplay().asyncExec( () -> {
			if (!aCancelled) {
				this.showDocument(aDoc);
			}
		});
	}

}
