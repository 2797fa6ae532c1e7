/*
 * Static wrappers around JFace message dialogs, each blocking until the user closes it. Two static
 * collections make some dialogs remember the user's choice for the rest of the session.
 * hiddenMessages stops openInfo from showing a message again by key. rememberedAnswers makes
 * askWithToggle return a stored button index without showing anything. Neither collection is ever
 * cleared or synchronized, and SWT dialogs must be opened on the UI thread anyway.
 */
package unnamed;

import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.widgets.Shell;

/** The program's message boxes. */
public class Dialogs {

	public static void openError(Shell shell, String title, String message) {
		MessageDialog.openError(shell, title, message);
	}

	public static void openInformation(Shell shell, String title, String message) {
		MessageDialog.openInformation(shell, title, message);
	}

	/** Keys of the messages the user asked not to see again in this session. */
	private static final java.util.Set<String> hiddenMessages = new java.util.HashSet<>();

	/**
	 * A message with a "Don't show this again" box; once ticked, the message of that key stays
	 * hidden. The toggle starts as given.
	 */
	public static void openInfo(Shell shell, String title, String message, int kind, String key, String buttonLabel,
			boolean toggleState) {
		// The check comes before the dialog is built, so a hidden key shows nothing and returns at
		// once.
		if (hiddenMessages.contains(key)) {
			return;
		}
		org.eclipse.jface.dialogs.MessageDialogWithToggle dialog = new org.eclipse.jface.dialogs.MessageDialogWithToggle(
				shell, title, null, message, kind, new String[] { buttonLabel }, 0, "Don't show this again", toggleState);
		dialog.open();
		// Read after open() returns, so the tick counts however the dialog was ended, by the
		// button or by closing it.
		if (dialog.getToggleState()) {
			hiddenMessages.add(key);
		}
	}

	public static boolean openQuestion(Shell shell, String title, String message) {
		return MessageDialog.openQuestion(shell, title, message);
	}

	/** A message of the kind with two buttons; the index of the button pressed (-1 if closed). */
	public static int openCustom(Shell shell, String title, String message, int kind, String firstLabel, String secondLabel,
			boolean firstIsDefault) {
		// firstIsDefault picks button 0 or 1 as the default; open() returns the pressed index,
		// e.g. 1 for secondLabel.
		return new MessageDialog(shell, title, null, message, kind, firstIsDefault ? 0 : 1, firstLabel, secondLabel).open();
	}

	/**
	 * A question with two buttons and a "Don't ask again" box; once ticked, the question of that
	 * key is answered with the button it got (-1 if closed). The toggle starts as given.
	 */
	public static int askWithToggle(Shell shell, String title, String message, int kind, String key, String firstLabel,
			String secondLabel, boolean toggleState, int defaultIndex) {
		// A remembered answer skips the dialog entirely; the stored value is 0 or 1, never -1.
		if (rememberedAnswers.containsKey(key)) {
			return rememberedAnswers.get(key);
		}
		// The LinkedHashMap keeps insertion order, so firstLabel becomes button 0 and secondLabel
		// button 1. If both labels are equal, the second put overwrites the first, leaving a
		// single button that returns 1.
		java.util.LinkedHashMap<String, Integer> buttons = new java.util.LinkedHashMap<>();
		buttons.put(firstLabel, 0);
		buttons.put(secondLabel, 1);
		org.eclipse.jface.dialogs.MessageDialogWithToggle dialog = new org.eclipse.jface.dialogs.MessageDialogWithToggle(
				shell, title, null, message, kind, buttons, defaultIndex, "Don't ask again", toggleState);
		int answer = dialog.open();
		// answer >= 0 leaves out closing the window (-1), so a ticked box without a button press
		// is not remembered and the question comes back.
		if (dialog.getToggleState() && answer >= 0) {
			rememberedAnswers.put(key, answer);
		}
		return answer;
	}

	/** Answers of the questions the user asked not to be asked again in this session. */
	private static final java.util.Map<String, Integer> rememberedAnswers = new java.util.HashMap<>();

	/** An OK/Cancel question; true for OK. */
	public static boolean openConfirm(Shell shell, String title, String message) {
		return MessageDialog.openConfirm(shell, title, message);
	}

	/** A message with three buttons; the index of the button pressed (-1 if closed). */
	public static int openChoice(Shell shell, String title, String message, int kind, String firstLabel, String secondLabel,
			String thirdLabel, boolean firstIsDefault) {
		return new MessageDialog(shell, title, null, message, kind, firstIsDefault ? 0 : 1, firstLabel, secondLabel, thirdLabel).open();
	}

	/**
	 * A message with two buttons and a combo of choices below it (labelled comboLabel, starting at
	 * selected): the button pressed and the choice.
	 */
	public static DialogResult openChoice(Shell shell, String title, String message, int kind, String firstLabel,
			String secondLabel, boolean secondIsDefault, String comboLabel, String[] choices, int selected) {
		// result starts at the initial selection, so an untouched combo reports selected.
		DialogResult result = new DialogResult();
		result.selectedIndex = selected;
		// Unlike the three-button overload, this one is keyed on the second button:
		// secondIsDefault true makes index 1 the default.
		MessageDialog dialog = new MessageDialog(shell, title, null, message, kind, secondIsDefault ? 1 : 0, firstLabel, secondLabel) {
			@Override
			protected org.eclipse.swt.widgets.Control createCustomArea(org.eclipse.swt.widgets.Composite parent) {
				org.eclipse.swt.widgets.Composite area = new org.eclipse.swt.widgets.Composite(parent, org.eclipse.swt.SWT.NONE);
				area.setLayout(new org.eclipse.swt.layout.GridLayout(2, false));
				new org.eclipse.swt.widgets.Label(area, org.eclipse.swt.SWT.NONE).setText(comboLabel + ":");
				org.eclipse.swt.widgets.Combo combo = new org.eclipse.swt.widgets.Combo(area, org.eclipse.swt.SWT.READ_ONLY);
				combo.setItems(choices);
				combo.select(selected);
				// The listener writes straight into the captured result. SWT sends Selection only
				// for user changes, so the select() call above does not fire it.
				combo.addListener(org.eclipse.swt.SWT.Selection, e -> result.selectedIndex = combo.getSelectionIndex());
				return area;
			}
		};
		// open() blocks until the dialog closes, after which result holds both the button index
		// and the last combo choice.
		result.buttonIndex = dialog.open();
		return result;
	}
}
