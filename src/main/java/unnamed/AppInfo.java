/*
 * Holds fixed web and mail addresses as plain strings, and download addresses wrapped in Link,
 * whose toString returns the address so a Link can be shown or joined into text like a string.
 */
package unnamed;

/**
 * Web addresses and mail addresses the program shows or opens.
 */
public class AppInfo {

	public static final String MONGOCHEF_OVERVIEW = "https://www.vendor.example/overview";
	public static final String PRODUCTS = "https://www.vendor.example/products";
	public static final String PROFESSIONAL_IS_CORE = "https://www.vendor.example/blog/professional-is-core";
	public static final String SUPPORT_EMAIL = "support@vendor.example";
	public static final String SALES_EMAIL = "sales@vendor.example";

	public static final Link DOWNLOAD_CORE = new Link("https://www.vendor.example/download/core");
	public static final Link DOWNLOAD_PRO = new Link("https://www.vendor.example/download/pro");
	public static final Link DOWNLOAD_ENTERPRISE = new Link("https://www.vendor.example/download/enterprise");
	public static final Link DOWNLOAD_ALL_EDITIONS = new Link("https://www.vendor.example/download");

	/**
	 * Wraps one address; its constructor is package-private, so only code in this package creates
	 * Links.
	 */
	public static final class Link {

		private final String url;

		Link(String url) {
			this.url = url;
		}

		public String getUrl() {
			return url;
		}

		/**
		 * Returns the address itself, so string joining and widgets that call toString show it
		 * unchanged.
		 */
		@Override
		public String toString() {
			return url;
		}
	}
}
