/*
 * A resizable dialog for editing JSON text in an editor panel and checking it with a validator
 * before confirming. Content and the initial selection can be supplied before the dialog opens.
 * createDialogArea builds the editor, loads the stored content and then applies the selection.
 * Validate is handled in place without closing the dialog, while OK and Cancel follow the base
 * dialog's behaviour.
 */
package unnamed;

import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.text.IDocument;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Shell;

public class JsonEditorDialog extends BaseDialog {

	private EditorPanel editor = null;
	private String content = null;
	private IDocument document = null;
	private JsonValidator validator;
	private int selectionStart = 0;
	private int selectionEnd = 0;
	private String title = ""; //$NON-NLS-1$
	protected String okLabel = IDialogConstants.OK_LABEL;

	public JsonEditorDialog(Shell parentShell, JsonValidator validator, int selection) {
		// Equal start and end place the caret at a single offset with nothing selected.
		this(parentShell, validator, selection, selection);
	}

	public JsonEditorDialog(Shell parentShell, JsonValidator validator, int selectionStart, int selectionEnd) {
		super(parentShell);
		this.validator = validator;
		this.selectionStart = selectionStart;
		this.selectionEnd = selectionEnd;
		setPreferenceKey("JsonDocEditorDialog_"); //$NON-NLS-1$
	}

	@Override
	protected boolean isResizable() {
		return true;
	}

	@Override
	protected void configureShell(Shell newShell) {
		super.configureShell(newShell);
		// The title is read only here, so setTitle must be called before the shell is created.
		newShell.setText(title);
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public void setOkLabel(String okLabel) {
		this.okLabel = okLabel;
	}

	@Override
	protected Control createDialogArea(Composite parent) {
		Composite composite = (Composite) super.createDialogArea(parent);

		composite.setLayout(GridLayoutBuilder.defaults().columns(1).equalWidth(false).margins(5, 5).spacing(5, 5).create());

		editor = new EditorPanel(composite, SWT.NONE, 13);
		// Width hint of 640 pixels, with a height of twenty editor lines.
		editor.setLayoutData(GridDataBuilder.defaults().align(SWT.FILL, SWT.FILL).grab(true, true)
				.hint(640, WidgetUtils.adjustHeight(editor.getLineHeight() * 20)).create());

		document = editor.getDocument();
		refreshDocument();
		// Runs after the content is loaded, so the offsets refer to that text.
		editor.setSelection(selectionStart, selectionEnd);
		editor.revealSelection();
		return composite;
	}

	@Override
	protected Control createButtonBar(Composite parent) {
		Control ctrl = super.createButtonBar(parent);
		ctrl.setLayoutData(GridDataBuilder.defaults().align(SWT.FILL, SWT.CENTER).grab(true, false).create());
		return ctrl;
	}

	@Override
	protected void createButtonsForButtonBar(Composite parent) {
		createButton(parent, IDialogConstants.DETAILS_ID, "Validate", false); //$NON-NLS-1$
		addSpacer(parent);
		createButton(parent, IDialogConstants.OK_ID, okLabel, true);
		createButton(parent, IDialogConstants.CANCEL_ID, IDialogConstants.CANCEL_LABEL, false);
	}

	@Override
	protected void buttonPressed(int buttonId) {
		// Validate reuses the details button id. Invalid JSON is reported with its line and
		// column, and the caret moves to the error offset.
		if (buttonId == IDialogConstants.DETAILS_ID) {
			try {
				validator.validateJson(document.get());
				Dialogs.openInformation(getShell(), "JSON Validation", "The text contains valid JSON."); //$NON-NLS-1$ //$NON-NLS-2$
			} catch (JsonSyntaxException e) {
				Dialogs.openInformation(getShell(), "JSON Validation", e.getMessage() //$NON-NLS-1$
						+ " at line " + e.getLine() + ", col " + e.getColumn());
				editor.setSelection(e.getOffset(), e.getOffset());
				editor.getViewer().getTextWidget().setFocus();
			}
		} else {
			super.buttonPressed(buttonId);
		}
	}

	@Override
	protected void initializeBounds() {
		super.initializeBounds();
		// The computed initial size becomes the minimum, so the user can enlarge the dialog but
		// not shrink it.
		getShell().setMinimumSize(getShell().getSize());
	}

	public void setContent(String content) {
		// Null is ignored and keeps any earlier content. Before the dialog area exists, the text
		// is only stored, and createDialogArea loads it later.
		if (null == content) {
			return;
		}
		this.content = content;
		refreshDocument();
	}

	private void refreshDocument() {
		if (document != null && content != null) {
			document.set(content);
		}
	}

	public String getContent() {
		// Reads the live editor text, so the dialog area must have been created first.
		return document.get();
	}
}
