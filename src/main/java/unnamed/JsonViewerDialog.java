package unnamed;

import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Shell;

/**
 * Shows JSON text read-only, for instance a document (F3) or an explain() result.
 */
public class JsonViewerDialog extends BaseDialog {

	private String title = "";
	private String content = "";
	private StyledText text;

	public JsonViewerDialog(Shell parentShell) {
		super(parentShell);
		setPreferenceKey("JsonViewerDialog_"); //$NON-NLS-1$
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public void setContent(String content) {
		this.content = content == null ? "" : content;
		if (text != null && !text.isDisposed()) {
			text.setText(this.content);
		}
	}

	public String getContent() {
		return content;
	}

	@Override
	protected boolean isResizable() {
		return true;
	}

	@Override
	protected void configureShell(Shell newShell) {
		super.configureShell(newShell);
		newShell.setText(title);
	}

	@Override
	protected Control createDialogArea(Composite parent) {
		Composite composite = (Composite) super.createDialogArea(parent);
		composite.setLayout(GridLayoutBuilder.defaults().columns(1).margins(5, 5).create());
		text = new StyledText(composite, SWT.MULTI | SWT.BORDER | SWT.V_SCROLL | SWT.H_SCROLL | SWT.READ_ONLY);
		text.setFont(org.eclipse.jface.resource.JFaceResources.getTextFont());
		text.setLayoutData(GridDataBuilder.defaults().align(SWT.FILL, SWT.FILL).grab(true, true)
				.hint(640, text.getLineHeight() * 24).create());
		text.setText(content);
		return composite;
	}

	@Override
	protected void createButtonsForButtonBar(Composite parent) {
		createButton(parent, IDialogConstants.OK_ID, IDialogConstants.CLOSE_LABEL, true);
	}
}
