/*
 * Inherits all its statics from WidgetUtils; the private constructor allows no instances.
 */
package unnamed;

/** The name some panels use for {@link WidgetUtils}. */
public class TabUtil extends WidgetUtils {

	private TabUtil() {
	}
}
