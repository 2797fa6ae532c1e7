/*
 * Callback run with a loaded CollectionInfo that redraws the browser's table. It skips the redraw
 * once the table is disposed, and it always returns null.
 */
package unnamed;

import com.google.common.base.Function;

class FunctionLoadCallback implements Function {
	final FunctionBrowser browser;

	FunctionLoadCallback(FunctionBrowser browser) {
		this.browser = browser;
	}

	public Void onLoaded(CollectionInfo info) {
		if (browser.table.isDisposed())
			return null;
		browser.refreshTable();
		return null;
	}

	@Override
	public Object apply(Object input) {
		return onLoaded((CollectionInfo) input);
	}

}
