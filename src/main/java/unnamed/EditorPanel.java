/*
 * Wraps a JFace SourceViewer in a filling composite set up from the mode flags: LINE_NUMBERS adds
 * a line-number ruler, WRAP trades horizontal scrolling for wrapping, HIGHLIGHT installs the
 * colouring scanner, EDITABLE enables content assist, READ_ONLY blocks typing and trims the
 * context menu. Shortcut keys and menu items both go through doOperation, which runs a text
 * operation only when the viewer allows it. Proposals come from the ShellStyle's completion
 * function, and an optional state listener runs on every selection change and edit.
 */
package unnamed;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.jface.text.Document;
import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.ITextOperationTarget;
import org.eclipse.jface.text.ITextSelection;
import org.eclipse.jface.text.ITextViewer;
import org.eclipse.jface.text.TextAttribute;
import org.eclipse.jface.text.TextViewerUndoManager;
import org.eclipse.jface.text.contentassist.ContentAssistant;
import org.eclipse.jface.text.contentassist.ICompletionProposal;
import org.eclipse.jface.text.contentassist.IContentAssistProcessor;
import org.eclipse.jface.text.contentassist.IContentAssistant;
import org.eclipse.jface.text.contentassist.IContextInformation;
import org.eclipse.jface.text.contentassist.IContextInformationValidator;
import org.eclipse.jface.text.presentation.IPresentationReconciler;
import org.eclipse.jface.text.presentation.PresentationReconciler;
import org.eclipse.jface.text.rules.DefaultDamagerRepairer;
import org.eclipse.jface.text.rules.EndOfLineRule;
import org.eclipse.jface.text.rules.IRule;
import org.eclipse.jface.text.rules.IToken;
import org.eclipse.jface.text.rules.IWordDetector;
import org.eclipse.jface.text.rules.MultiLineRule;
import org.eclipse.jface.text.rules.NumberRule;
import org.eclipse.jface.text.rules.RuleBasedScanner;
import org.eclipse.jface.text.rules.SingleLineRule;
import org.eclipse.jface.text.rules.Token;
import org.eclipse.jface.text.rules.WordRule;
import org.eclipse.jface.text.source.CompositeRuler;
import org.eclipse.jface.text.source.ISourceViewer;
import org.eclipse.jface.text.source.LineNumberRulerColumn;
import org.eclipse.jface.text.source.SourceViewer;
import org.eclipse.jface.text.source.SourceViewerConfiguration;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.events.FocusListener;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.jface.resource.JFaceResources;

/**
 * A code editor for JavaScript and JSON text on a JFace source viewer: syntax colours, undo,
 * a context menu with the usual edit actions and, for the shell, content assist.
 * <p>
 * The mode is a set of flags: {@link #LINE_NUMBERS}, {@link #WRAP}, {@link #HIGHLIGHT},
 * {@link #EDITABLE} and {@link #READ_ONLY}. The callers use 13 (an editable script with line
 * numbers), 21 (a read-only code preview with line numbers) and 22 (read-only wrapped output).
 */
public class EditorPanel extends Composite {

	/**
	 * Single bits combined by OR: 13 = 1|4|8, 21 = 1|4|16, 22 = 2|4|16.
	 */
	public static final int LINE_NUMBERS = 1;
	public static final int WRAP = 2;
	public static final int HIGHLIGHT = 4;
	public static final int EDITABLE = 8;
	public static final int READ_ONLY = 16;

	/**
	 * Matched against whole identifiers, so "inside" is not coloured as "in".
	 */
	private static final String[] KEYWORDS = { "break", "case", "catch", "const", "continue", "default", "delete",
			"do", "else", "false", "finally", "for", "function", "if", "in", "instanceof", "let", "new", "null",
			"return", "switch", "this", "throw", "true", "try", "typeof", "undefined", "var", "void", "while",
			"with" };

	private final int mode;
	private final ShellStyle style;
	private final Runnable stateListener;
	private final SourceViewer viewer;
	private final IDocument document = new Document();
	private final Menu contextMenu;

	public EditorPanel(Composite parent, int style, int mode) {
		this(parent, style, mode, null, null);
	}

	public EditorPanel(Composite parent, int style, int mode, ShellStyle shellStyle) {
		this(parent, style, mode, shellStyle, null);
	}

	public EditorPanel(Composite parent, int style, int mode, ShellStyle shellStyle, Runnable stateListener) {
		super(parent, style);
		this.mode = mode;
		this.style = shellStyle;
		this.stateListener = stateListener;
		setLayout(new FillLayout());

		CompositeRuler ruler = null;
		if (has(LINE_NUMBERS)) {
			ruler = new CompositeRuler();
			ruler.addDecorator(0, new LineNumberRulerColumn());
		}
		// WRAP excludes horizontal scrolling: mode 22 wraps, while mode 13 scrolls sideways.
		int viewerStyle = SWT.MULTI | SWT.V_SCROLL | (has(WRAP) ? SWT.WRAP : SWT.H_SCROLL);
		viewer = new SourceViewer(this, ruler, viewerStyle);
		// Configured before the document is set, so the reconciler and undo manager are in place
		// when the document arrives.
		viewer.configure(new Configuration());
		viewer.setDocument(document);
		// Only READ_ONLY blocks typing; a mode with neither EDITABLE nor READ_ONLY is still
		// editable, just without content assist.
		viewer.setEditable(!has(READ_ONLY));

		StyledText text = viewer.getTextWidget();
		Font font = JFaceResources.getTextFont();
		text.setFont(font);
		text.setTabs(4);
		// Handles the MOD1 shortcuts: MOD1+Z undoes, MOD1+Shift+Z or MOD1+Y redoes, MOD1+A selects
		// all and, only with EDITABLE, MOD1+Space opens proposals.
		text.addListener(SWT.KeyDown, event -> {
			if ((event.stateMask & SWT.MOD1) == 0) {
				return;
			}
			// Letter keys arrive as lower-case key codes whatever the Shift state, so Shift is
			// read from stateMask.
			if (event.keyCode == 'z' && (event.stateMask & SWT.SHIFT) == 0) {
				doOperation(ITextOperationTarget.UNDO);
			} else if (event.keyCode == 'y' || event.keyCode == 'z') {
				doOperation(ITextOperationTarget.REDO);
			} else if (event.keyCode == 'a') {
				doOperation(ITextOperationTarget.SELECT_ALL);
			} else if (event.keyCode == ' ' && has(EDITABLE)) {
				doOperation(ISourceViewer.CONTENTASSIST_PROPOSALS);
				// Stops the space from also being typed into the text.
				event.doit = false;
			}
		});
		// Selection and Modify both call the listener, so it runs on selection changes and on
		// every edit.
		if (this.stateListener != null) {
			text.addListener(SWT.Selection, event -> this.stateListener.run());
			text.addListener(SWT.Modify, event -> this.stateListener.run());
		}
		contextMenu = createContextMenu(text);
	}

	private boolean has(int flag) {
		return (mode & flag) != 0;
	}

	private Menu createContextMenu(StyledText text) {
		Menu menu = new Menu(text);
		List<MenuItem> editItems = new ArrayList<>();
		if (!has(READ_ONLY)) {
			editItems.add(addItem(menu, "Undo\tCtrl+Z", ITextOperationTarget.UNDO));
			editItems.add(addItem(menu, "Redo\tCtrl+Y", ITextOperationTarget.REDO));
			new MenuItem(menu, SWT.SEPARATOR);
			editItems.add(addItem(menu, "Cut\tCtrl+X", ITextOperationTarget.CUT));
		}
		editItems.add(addItem(menu, "Copy\tCtrl+C", ITextOperationTarget.COPY));
		if (!has(READ_ONLY)) {
			editItems.add(addItem(menu, "Paste\tCtrl+V", ITextOperationTarget.PASTE));
		}
		new MenuItem(menu, SWT.SEPARATOR);
		editItems.add(addItem(menu, "Select All\tCtrl+A", ITextOperationTarget.SELECT_ALL));
		// Enablement is recomputed each time the menu opens, from the operation code stored as
		// each item's data; Undo, for example, is greyed with nothing to undo.
		menu.addListener(SWT.Show, event -> {
			for (MenuItem item : editItems) {
				if (!item.isDisposed()) {
					item.setEnabled(viewer.canDoOperation((Integer) item.getData()));
				}
			}
		});
		text.setMenu(menu);
		return menu;
	}

	private MenuItem addItem(Menu menu, String label, int operation) {
		MenuItem item = new MenuItem(menu, SWT.PUSH);
		item.setText(label);
		item.setData(operation);
		item.addListener(SWT.Selection, event -> doOperation(operation));
		return item;
	}

	/** Runs one of the viewer's text operations ({@link ITextOperationTarget} codes) if it can. */
	void doOperation(int operation) {
		// An operation the viewer can't do at the moment, such as Undo with an empty history, is
		// skipped instead of run.
		if (viewer.canDoOperation(operation)) {
			viewer.doOperation(operation);
		}
	}

	public SourceViewer getSourceViewer() {
		return viewer;
	}

	public SourceViewer getViewer() {
		return viewer;
	}

	public IDocument getDocument() {
		return document;
	}

	public Menu getContextMenu() {
		return contextMenu;
	}

	public int getLineHeight() {
		return viewer.getTextWidget().getLineHeight();
	}

	/** Selects the text from {@code start} to {@code end}; equal offsets just place the caret. */
	public void setSelection(int start, int end) {
		// Takes an end offset where JFace wants a length: setSelection(5, 9) selects the 4
		// characters from offset 5.
		viewer.setSelectedRange(start, end - start);
	}

	public void revealSelection() {
		// Scrolls the selection into view; with nothing selected the length is 0 and only the
		// caret is revealed.
		ITextSelection selection = (ITextSelection) viewer.getSelection();
		viewer.revealRange(selection.getOffset(), selection.getLength());
	}

	public void attachFocusListener(FocusListener listener) {
		viewer.getTextWidget().addFocusListener(listener);
	}

	@Override
	public void setEnabled(boolean enabled) {
		super.setEnabled(enabled);
		// The text widget is switched along with the composite; the null test skips it when the
		// viewer has no widget.
		if (viewer.getTextWidget() != null) {
			viewer.getTextWidget().setEnabled(enabled);
		}
	}

	@Override
	public boolean setFocus() {
		StyledText text = viewer.getTextWidget();
		return text == null || text.isDisposed() ? super.setFocus() : text.setFocus();
	}

	/** Colours for keywords, strings, numbers and comments. */
	private RuleBasedScanner createScanner() {
		// Fixed colours from ColorFactory; keywords are also bold.
		IToken keyword = new Token(new TextAttribute(ColorFactory.getColor(127, 0, 85), null, SWT.BOLD));
		IToken string = new Token(new TextAttribute(ColorFactory.getColor(42, 0, 255)));
		IToken number = new Token(new TextAttribute(ColorFactory.getColor(9, 134, 88)));
		IToken comment = new Token(new TextAttribute(ColorFactory.getColor(63, 127, 95)));

		// Words are Java identifiers; one that isn't a keyword gets Token.UNDEFINED and keeps the
		// default colour.
		WordRule words = new WordRule(new IWordDetector() {
			@Override
			public boolean isWordStart(char c) {
				return Character.isJavaIdentifierStart(c);
			}

			@Override
			public boolean isWordPart(char c) {
				return Character.isJavaIdentifierPart(c);
			}
		}, Token.UNDEFINED);
		for (String word : KEYWORDS) {
			words.addWord(word, keyword);
		}
		RuleBasedScanner scanner = new RuleBasedScanner();
		// Rules are tried in order, so quotes or digits inside a comment stay comment-coloured and
		// the word rule comes last. Strings end at the matching quote on the same line, a
		// backslash escaping it, so "a\"b" is one string.
		scanner.setRules(new IRule[] {
				new MultiLineRule("/*", "*/", comment),
				new EndOfLineRule("//", comment),
				new SingleLineRule("\"", "\"", string, '\\'),
				new SingleLineRule("'", "'", string, '\\'),
				new NumberRule(number),
				words });
		return scanner;
	}

	/**
	 * Gives the viewer highlighting, undo and content assist according to the enclosing panel's
	 * mode and shell style, which the constructor sets before calling configure.
	 */
	private class Configuration extends SourceViewerConfiguration {

		@Override
		public IPresentationReconciler getPresentationReconciler(ISourceViewer sourceViewer) {
			PresentationReconciler reconciler = new PresentationReconciler();
			// Without HIGHLIGHT the reconciler has no damager or repairer, so text keeps the
			// widget's default colour.
			if (has(HIGHLIGHT)) {
				DefaultDamagerRepairer repairer = new DefaultDamagerRepairer(createScanner());
				reconciler.setDamager(repairer, IDocument.DEFAULT_CONTENT_TYPE);
				reconciler.setRepairer(repairer, IDocument.DEFAULT_CONTENT_TYPE);
			}
			return reconciler;
		}

		@Override
		public org.eclipse.jface.text.IUndoManager getUndoManager(ISourceViewer sourceViewer) {
			// Undo history holds up to 100 steps.
			return new TextViewerUndoManager(100);
		}

		@Override
		public IContentAssistant getContentAssistant(ISourceViewer sourceViewer) {
			// Modes without EDITABLE get no content assist at all.
			if (!has(EDITABLE)) {
				return null;
			}
			ContentAssistant assistant = new ContentAssistant();
			assistant.setContentAssistProcessor(new CompletionProcessor(), IDocument.DEFAULT_CONTENT_TYPE);
			// Typing '.' opens proposals on its own after 300 ms only when a shell style is set;
			// otherwise they appear only on MOD1+Space.
			assistant.enableAutoActivation(style != null);
			assistant.setAutoActivationDelay(300);
			assistant.setProposalSelectorBackground(ColorFactory.getColor(255, 255, 255));
			// The hover beside a proposal shows its extra information through helpText.
			assistant.setInformationControlCreator(parent -> new org.eclipse.jface.text.DefaultInformationControl(parent,
					(org.eclipse.jface.text.DefaultInformationControl.IInformationPresenter) (display, info, presentation, width, height) -> helpText(info)));
			return assistant;
		}
	}

	/**
	 * A proposal's help as text: its help document's sections ({link, elements: [{type, value}]}),
	 * examples indented, then the link; any other information as it is.
	 */
	static String helpText(String info) {
		org.bson.Document help;
		try {
			help = org.bson.Document.parse(info);
		} catch (RuntimeException e) {
			// Information that doesn't parse as a JSON document comes back unchanged.
			return info;
		}
		StringBuilder text = new StringBuilder();
		// A missing "elements" list reads as empty; each section is followed by a blank line.
		for (org.bson.Document element : help.getList("elements", org.bson.Document.class, new ArrayList<>())) {
			String value = element.getString("value");
			// Example sections get four spaces before every line: "a\nb" becomes "    a\n    b";
			// other sections are appended as they are.
			text.append(DocSectionType.EXAMPLE.name().equals(element.getString("type")) ? "    " + value.replace("\n", "\n    ") : value)
					.append("\n\n");
		}
		// The link, when present, ends the text; trim removes the trailing blank lines when there
		// is none.
		return text.append(help.get("link", "")).toString().trim();
	}

	/** Offers the shell's completions; editors without a shell style offer none. */
	private class CompletionProcessor implements IContentAssistProcessor {

		@Override
		public ICompletionProposal[] computeCompletionProposals(ITextViewer textViewer, int offset) {
			// No style, or a style without a completion function, gives an empty array rather than
			// null.
			if (style == null || style.getCompletion() == null) {
				return new ICompletionProposal[0];
			}
			// The function gets the whole document text and the caret offset; its proposals are
			// shown as given.
			return style.getCompletion().apply(textViewer.getDocument().get(), offset);
		}

		@Override
		public IContextInformation[] computeContextInformation(ITextViewer textViewer, int offset) {
			return null;
		}

		@Override
		public char[] getCompletionProposalAutoActivationCharacters() {
			return new char[] { '.' };
		}

		@Override
		public char[] getContextInformationAutoActivationCharacters() {
			return null;
		}

		@Override
		public String getErrorMessage() {
			return null;
		}

		@Override
		public IContextInformationValidator getContextInformationValidator() {
			return null;
		}
	}
}
