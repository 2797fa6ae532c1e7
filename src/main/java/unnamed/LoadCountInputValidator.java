/*
 * Validates a typed document count, returning null when the text is valid and an error message
 * otherwise.
 */
package unnamed;

import org.eclipse.jface.dialogs.IInputValidator;

class LoadCountInputValidator implements IInputValidator {
    final MainWindow owner;
    
    LoadCountInputValidator(final MainWindow owner) {
        this.owner = owner;
    }
    
    @Override
    public String isValid(final String text) {
        try {
            if (Integer.parseInt(text) <= 0) {
                return "At least 1 document needs to be loaded";
            }
        }
        catch (NumberFormatException e) {
            return "Invalid input";
        }
        return null;
    }
}
