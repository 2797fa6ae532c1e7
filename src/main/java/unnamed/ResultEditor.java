/*
 * Composite holding one right-aligned label for the query time. init must run before setText or
 * getText, because label stays null until then; getStatusBar runs init on first use. Each setText
 * lays out the parent again so the cell width follows the text.
 */
package unnamed;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;

/**
 * The status bar's field for the time the last query took.
 */
public class ResultEditor extends Composite {

	private Label label;

	public ResultEditor(Composite parent, int style) {
		super(parent, style);
	}

	public ResultEditor init() {
		setLayout(new FillLayout());
		setLayoutData(GridDataBuilder.fillDefaults().align(SWT.END, SWT.CENTER).grab(false, false).create());
		label = new Label(this, SWT.RIGHT);
		label.setToolTipText("Time the query took");
		return this;
	}

	public void setText(String text) {
		label.setText(text == null ? "" : text);
		getParent().layout(true);
	}

	/** The label this editor shows the duration in, made on first use. */
	public ResultEditor getStatusBar() {
		return label == null ? init() : this;
	}

	/** Shows how long the query took, e.g. "0.125s". */
	public void setDuration(java.time.Duration duration) {
		// Example: 125 ms becomes 0.125 and shows as "0.125s"; the US locale keeps the decimal
		// point a dot, and a null duration clears the label.
		setText(duration == null ? "" : String.format(java.util.Locale.US, "%.3fs", duration.toMillis() / 1000.0));
	}

	public String getText() {
		return label.getText();
	}
}
