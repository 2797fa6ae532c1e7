/*
 * Opens the core edition's download address with the system's default handler when the link in the
 * model page's header text is clicked.
 */
package unnamed;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.program.Program;

class DownloadLinkListener extends SelectionAdapter {

	final LicenseModelPage page;

	DownloadLinkListener(LicenseModelPage page) {
		this.page = page;
	}

	@Override
	public void widgetSelected(SelectionEvent e) {
		Program.launch(AppInfo.DOWNLOAD_CORE.getUrl());
	}
}
