/*
 * Validates a typed document count; the text must parse to a positive int, so "5" passes and "0"
 * fails.
 */
package unnamed;

import org.eclipse.jface.dialogs.IInputValidator;

class LoadCountValidator implements IInputValidator {
    final MainWindow owner;
    
    LoadCountValidator(final MainWindow owner) {
        this.owner = owner;
    }
    
    @Override
    public String isValid(final String text) {
        try {
            if (Integer.parseInt(text) <= 0) {
                return "At least 1 document needs to be loaded";
            }
        }
        catch (NumberFormatException nfe) {
            return "Invalid input";
        }
        return null;
    }
}
