package unnamed;

import org.eclipse.jface.dialogs.IInputValidator;

/**
 * A stored function is called by its name in server-side JavaScript, so the name must be a
 * JavaScript identifier.
 */
public class FunctionNameValidator implements IInputValidator {

    @Override
    public String isValid(String name) {
        if (name == null || name.trim().isEmpty()) {
            return "The function name cannot be empty.";
        }
        if (!IdentifierUtils.isValidIdentifier(name.trim())) {
            return "The function name must be a JavaScript identifier: a letter, '_' or '$' followed by letters, "
                    + "digits, '_' or '$', and not a reserved word.";
        }
        return null;
    }
}
