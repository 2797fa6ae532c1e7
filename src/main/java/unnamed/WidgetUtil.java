/*
 * Inherits every static helper of WidgetUtils; the private constructor keeps it from being
 * instantiated.
 */
package unnamed;

/** The name some dialogs use for {@link WidgetUtils}. */
public class WidgetUtil extends WidgetUtils {

	private WidgetUtil() {
	}
}
