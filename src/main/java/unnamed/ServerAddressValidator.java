/*
 * Checks server address input for a JFace input dialog: a null return accepts the text, and any
 * other return is the message shown.
 */
package unnamed;

import org.eclipse.jface.dialogs.IInputValidator;

/**
 * Accepts "host" or "host:port" with a port above zero.
 */
class ServerAddressValidator implements IInputValidator {

    @Override
    public String isValid(String newText) {
        if (newText == null || newText.trim().isEmpty()) {
            return "Enter a host name or IP address";
        }
        // A port that parse cannot read as a number throws NumberFormatException and gets the same
        // message as a port of zero or below.
        try {
            ConnectOptions server = ConnectOptions.parse(newText);
            if (server.getHost().isEmpty()) {
                return "Enter a host name or IP address";
            }
            if (server.getPort() <= 0) {
                return "Invalid port number";
            }
        } catch (NumberFormatException e) {
            return "Invalid port number";
        }
        return null;
    }
}
