/*
 * Reads and writes a settings map as XStream XML in one file. Each call builds a new XStream that
 * accepts only nulls, primitives, strings, a few collection types and Date, so a file naming any
 * other class fails to load. Neither method throws. load returns an empty map for a null path, a
 * missing file or a read failure. save returns false for a null path or a write failure.
 */
package unnamed;

import java.io.InputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashMap;
import java.util.Map;

import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.widgets.Shell;
import org.pmw.tinylog.Logger;

import com.thoughtworks.xstream.XStream;
import com.thoughtworks.xstream.security.NoTypePermission;
import com.thoughtworks.xstream.security.NullPermission;
import com.thoughtworks.xstream.security.PrimitiveTypePermission;

/**
 * A map of simple values stored as XML in one file. A failure is logged and, when a shell is
 * given, shown to the user.
 */
public class SettingsFile {

	public static Map load(Path file, Shell shell) {
		if (file == null || !Files.exists(file)) {
			return new HashMap();
		}
		try (InputStream in = Files.newInputStream(file)) {
			return (Map) createXStream().fromXML(in);
		} catch (Exception e) {
			report(e, "Unable to read settings from '" + file + "'.", shell);
			return new HashMap();
		}
	}

	public static boolean save(Path file, Map map, Shell shell) {
		if (file == null) {
			return false;
		}
		try (OutputStream out = Files.newOutputStream(file)) {
			createXStream().toXML(map, out);
			return true;
		} catch (Exception e) {
			report(e, "Unable to save settings to '" + file + "'.", shell);
			return false;
		}
	}

	private static void report(Exception e, String message, Shell shell) {
		Logger.error(e, message);
		// The dialog is skipped when no shell is given or the shell is already disposed; the
		// failure is still logged.
		if (shell != null && !shell.isDisposed()) {
			MessageDialog.openError(shell, "Settings", message);
		}
	}

	private static XStream createXStream() {
		XStream xstream = new XStream();
		// NONE is added first because it clears every earlier permission. The grants that follow
		// are then the only types accepted; in the reverse order they would be wiped.
		xstream.addPermission(NoTypePermission.NONE);
		xstream.addPermission(NullPermission.NULL);
		xstream.addPermission(PrimitiveTypePermission.PRIMITIVES);
		xstream.allowTypes(new Class[] { String.class, Map.class, HashMap.class, java.util.LinkedHashMap.class,
				java.util.List.class, java.util.ArrayList.class, java.util.Set.class, java.util.HashSet.class,
				java.util.Date.class });
		return xstream;
	}
}
