/*
 * Opens the connection dialog under the Enterprise edition and checks that a user name typed in
 * one authentication panel survives a switch to another mode. The scripted steps are posted with
 * asyncExec, so they run inside the dialog's modal loop once open starts it. okPressed ends that
 * loop with OK, and buildConnection then reads the fields.
 */
package unnamed;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.Arrays;

import org.eclipse.jface.window.Window;
import org.eclipse.swt.custom.StackLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.junit.jupiter.api.Test;

/** The connection dialog's Authentication tab, as the Enterprise start shows it. */
class ConnectionDialogTest extends TemporaryHomeTest {

	@Test
	void aUserTypedForLdapIsKeptOnSwitchingToBasic() {
		EditionState.setEdition(Edition.ENTERPRISE);
		ConnectionDialog dialog = new ConnectionDialog(new Shell(Display.getDefault()), new ConnectionManager(new MongoDbConnector()));
		dialog.openConnection(new ConnectionInfo());
		Display.getDefault().asyncExec(() -> {
			// select sends no Selection event, so the handler is called by hand after each change
			// of mode. The text set is the first Text of the panel on top of the stack.
			dialog.authModeCombo.select(4);
			dialog.onAuthModeChanged();
			Composite ldapPanel = (Composite) ((StackLayout) dialog.authStack.getLayout()).topControl;
			Arrays.stream(ldapPanel.getChildren()).filter(Text.class::isInstance).map(Text.class::cast).findFirst().get().setText("ann");
			dialog.authModeCombo.select(1);
			dialog.onAuthModeChanged();
			dialog.okPressed();
		});
		assertEquals(Window.OK, dialog.open());
		ConnectionInfo info = dialog.buildConnection();
		// Index 1 gives NORMAL mode, and the user name typed in the other panel carries over.
		assertEquals(AuthMechanism.NORMAL, info.getAuthenticationMode());
		assertEquals("ann", info.getUserName());
	}
}
