/*
 * Empty spacer whose preferred size ignores every hint: 50 units scaled for screen DPI wide and
 * zero high, which fixes the width of the first column in the license details grid.
 */
package unnamed;

import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Composite;

class FixedWidthComposite2 extends Composite {

	final LicenseValidationPage page;

	FixedWidthComposite2(LicenseValidationPage page, Composite parent, int flags) {
		super(parent, flags);

		this.page = page;
	}

	@Override
	public Point computeSize(int wHint, int hHint, boolean changed) {
		return new Point(DpiUtils.scaleX(50), 0);
	}
}
