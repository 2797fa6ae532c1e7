package unnamed;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Menu;

/**
 * The JSON view of a results panel: the page's documents as JSON text in the chosen style. The
 * documents touched by the text selection (or holding the caret) are the selected ones.
 */
public class JsonPanel {

	private final StyledText text;
	private final List<int[]> ranges = new ArrayList<>();
	private final List<Document2> documents = new ArrayList<>();
	private final Runnable paster;
	private ExportField style = ExportField.JSON_MONGO_SHELL;

	public JsonPanel(Composite parent, Runnable paster) {
		this.paster = paster;
		text = new StyledText(parent, SWT.MULTI | SWT.V_SCROLL | SWT.H_SCROLL | SWT.BORDER | SWT.READ_ONLY);
		text.setFont(org.eclipse.jface.resource.JFaceResources.getTextFont());
	}

	public StyledText getControl() {
		return text;
	}

	public Menu getMenu() {
		return text.getMenu();
	}

	public void setStyle(ExportField style) {
		this.style = style == null ? ExportField.JSON_MONGO_SHELL : style;
	}

	public void setDocuments(List<Document2> docs, BsonConverter converter) {
		documents.clear();
		ranges.clear();
		StringBuilder sb = new StringBuilder();
		FragmentFactory factory = converter.fragmentFactoryFor(style);
		for (Document2 doc : docs) {
			int start = sb.length();
			sb.append("// ").append(doc.getName()).append('\n');
			sb.append(factory.createFragment(BsonConverter.toDBObject(doc)).text).append("\n\n");
			documents.add(doc);
			ranges.add(new int[] { start, sb.length() });
		}
		text.setText(sb.toString());
	}

	/** The documents the selection touches. */
	public List<Document2> getSelectedDocuments() {
		List<Document2> result = new ArrayList<>();
		org.eclipse.swt.graphics.Point sel = text.getSelection();
		for (int i = 0; i < ranges.size(); i++) {
			int[] r = ranges.get(i);
			boolean caretIn = sel.x == sel.y && sel.x >= r[0] && sel.x < r[1];
			if (caretIn || (sel.x < r[1] && sel.y > r[0])) {
				result.add(documents.get(i));
			}
		}
		return result;
	}

	public JsonPanel getClipboardHandler() {
		return this;
	}

	public void copy() {
		text.copy();
	}

	public void paste() {
		paster.run();
	}
}
