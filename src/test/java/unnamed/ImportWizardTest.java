/*
 * Starts a stub MongoDB server once for the class and points user.home at a JUnit temporary
 * folder, so the wizard's settings land there. It then builds a DatabaseConnection to the stub for
 * the wizard to use. The one test writes a three-line CSV file and opens the wizard's dialog in a
 * new shell. It checks that the dialog fits the display's width, then sets the file on the mapping
 * and duplicate pages. The CSV page's type registry must hold the header's two field names both
 * before and after the column page is shown. stop disposes the display, closes the client and
 * server, and restores the home folder.
 */
package unnamed;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.function.Supplier;

import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.mongodb.MongoClient;

/** The import wizard's dialog on the display, and its CSV branch from the parse options to the column page. */
class ImportWizardTest {
	static AutoCloseable server;
	static MongoClient client;
	static DatabaseConnection connection;
	static String originalHome;
	@TempDir
	static Path tmp;

	@BeforeAll
	static void start() throws Exception {
		// The real home folder is kept so stop can put it back, since the property is global to
		// the JVM.
		originalHome = System.getProperty("user.home");
		System.setProperty("user.home", tmp.toString());
		// Port 0 lets the stub take any free port. The stub is only held as AutoCloseable here, so
		// the next line reads its port by reflection.
		server = stubs.mongo.MongoStub.start(0, null, null);
		int port = (int) server.getClass().getMethod("getPort").invoke(server);
		client = new MongoClient("127.0.0.1", port);
		ConnectionInfo info = new ConnectionInfo();
		info.setServer(new ConnectOptions("127.0.0.1", port));
		connection = new DatabaseConnection(info, client, null);
		// Creates the default display before any widget is built; stop disposes it once all tests
		// have run.
		Display.getDefault();
	}

	@AfterAll
	static void stop() throws Exception {
		Display.getDefault().dispose();
		client.close();
		server.close();
		System.setProperty("user.home", originalHome);
	}

	@Test
	void fitsTheDisplayAndReadsTheCsvHeaderForTheColumnPage() throws Exception {
		Path file = tmp.resolve("people.csv");
		// One header row plus two data rows, so the expected field names are _id and name.
		Files.write(file, Arrays.asList("_id,name", "1,Ann", "2,Bob"), StandardCharsets.UTF_8);
		Shell shell = new Shell(Display.getDefault());
		ImportWizard wizard = new ImportWizard(connection, (Supplier) MongoRestore::bundled, new ConnectionManager(new MongoDbConnector()),
				new BsonConverter(), "in", null);
		WizardDialog dialog = wizard.createDialog(shell);
		dialog.create();
		// The dialog's shell must be no wider than the display's client area; the message reports
		// the actual size on failure.
		assertTrue(dialog.getShell().getSize().x <= Display.getDefault().getClientArea().width, dialog.getShell().getSize().toString());

		// Setting the data source and validating the mapping page is what fills the CSV page's
		// type registry from the file's header.
		wizard.mappingPage.setDataSource(file.toString());
		assertTrue(wizard.mappingPage.validatePage());
		assertEquals(Arrays.asList("_id", "name"), wizard.csvPage.getTypeRegistry().fieldNames);
		// The column page starts from those names and reads the file with them.
		wizard.duplicatePage.setDataSource(file.toString());
		dialog.showPage(wizard.duplicatePage);
		// Dispatches queued events until none remain, so work that showPage queued has run before
		// the second check.
		while (Display.getDefault().readAndDispatch()) {
			// The page's preview finishes before the dialog closes.
		}
		assertEquals(Arrays.asList("_id", "name"), wizard.csvPage.getTypeRegistry().fieldNames);
		dialog.close();
		shell.dispose();
	}
}
