package unnamed;

import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.widgets.Shell;

/** The program's message boxes. */
public class Dialogs {

	public static void openError(Shell shell, String title, String message) {
		MessageDialog.openError(shell, title, message);
	}

	public static void openInformation(Shell shell, String title, String message) {
		MessageDialog.openInformation(shell, title, message);
	}

	public static boolean openQuestion(Shell shell, String title, String message) {
		return MessageDialog.openQuestion(shell, title, message);
	}
}
