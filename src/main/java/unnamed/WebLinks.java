/*
 * Re-exports AppInfo.PRODUCTS under this class's name for notification texts.
 */
package unnamed;

/**
 * Web addresses used in notification texts.
 */
public class WebLinks {

	public static final String PRODUCTS = AppInfo.PRODUCTS;
}
