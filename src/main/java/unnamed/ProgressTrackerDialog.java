/*
 * Carries progress reports from the worker thread to an SWT dialog. Each ProgressReporter call
 * records into a QueueProgressTracker, may set the volatile finished and failed flags, and posts
 * drain to the display thread with asyncExec. drain opens the dialog when that is allowed, empties
 * the queue into table rows and, once the task has finished, shows the result. The single button
 * starts as Cancel and only closes with a stored code after finished is set.
 */
package unnamed;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.BlockingQueue;

import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.swt.widgets.Text;

/**
 * Shows the steps of a connection task as they are reported from the worker thread. Reports are
 * queued and shown on the UI thread, so they may arrive before the dialog is open.
 *
 * With auto-open (the default) the dialog opens itself on the first report and stays open with
 * the result. Without it, the caller opens it, and it closes itself with OK once the task is done
 * without a failure. Cancel while running runs the cancel listeners; every close runs the close
 * listeners.
 */
public class ProgressTrackerDialog extends BaseDialog implements ProgressReporter {

	/**
	 * Records the reported steps; only drain, on the UI thread, reads its queue.
	 */
	private final QueueProgressTracker tracker = new QueueProgressTracker();
	private final List<Runnable> cancelListeners = new ArrayList<>();
	private final List<Runnable> closeListeners = new ArrayList<>();
	/**
	 * Keyed by the entry object, so an entry that is shown twice, e.g. pending and then done,
	 * keeps a single row; insertion order follows table order.
	 */
	private final Map<ProgressEntry, TableItem> rows = new LinkedHashMap<>();
	private final Display display;

	private boolean autoOpen = true;
	/**
	 * Written on the worker thread and read on the UI thread. Once finished is true, each drain
	 * shows the result and the button closes instead of cancelling.
	 */
	private volatile boolean finished;
	private volatile boolean failed;
	private String connectingTo = "";

	private Label headerLabel;
	private Table stepsTable;
	private Text errorText;
	private Button button;

	public ProgressTrackerDialog(Shell parentShell) {
		super(parentShell);
		// Without a parent shell, the default display is used.
		this.display = parentShell != null ? parentShell.getDisplay() : Display.getDefault();
		setShellStyle(SWT.RESIZE | SWT.TITLE | SWT.APPLICATION_MODAL);
		// open returns at once, so drain can call it from inside asyncExec without running a
		// nested event loop.
		setBlockOnOpen(false);
		setTitle2("Connecting...");
	}

	public void setConnectingTo(ConnectionInfo info) {
		// Before createDialogArea runs, the text is only stored; createDialogArea then builds the
		// header from it.
		this.connectingTo = info == null ? "" : info.toString();
		if (headerLabel != null && !headerLabel.isDisposed()) {
			headerLabel.setText("Connecting to " + connectingTo);
		}
	}

	public void setAutoOpen(boolean autoOpen) {
		this.autoOpen = autoOpen;
	}

	public void setTitle(String title) {
		setTitle2(title);
	}

	public void addCancelListener(ShutdownHook listener) {
		cancelListeners.add(listener);
	}

	public void addCloseListener(Runnable listener) {
		closeListeners.add(listener);
	}

	// ProgressReporter, called from the worker thread

	@Override
	public String getTaskName() {
		return tracker.getTaskName();
	}

	@Override
	public void setStatus(String message) {
		tracker.setStatus(message);
		update();
	}

	@Override
	public void report(String message, boolean success, Throwable ex) {
		tracker.report(message, success, ex);
		// Only success false together with an exception marks the task failed and finished;
		// success false without an exception leaves it running.
		if (!success && ex != null) {
			failed = true;
			finished = true;
		}
		update();
	}

	@Override
	public void done() {
		finished = true;
		update();
	}

	private void update() {
		// Once the display is disposed, reports are still recorded in the tracker but are never
		// shown.
		if (display.isDisposed()) {
			return;
		}
		// Several reports can queue several drains; a later drain just finds the queue empty.
		display.asyncExec(this::drain);
	}

	/**
	 * Runs on the UI thread: opens the dialog when needed, shows the queued steps and, once the
	 * task is over, the result.
	 */
	private void drain() {
		if (getShell() == null) {
			if (!autoOpen) {
				// the caller opens the dialog, which drains the queue then
				return;
			}
			open();
		}
		Shell shell = getShell();
		if (shell == null || shell.isDisposed()) {
			return;
		}

		BlockingQueue queue = tracker.getQueue();
		Object next;
		// poll never blocks and returns null once every queued entry has been shown.
		while ((next = queue.poll()) != null) {
			showEntry((ProgressEntry) next);
		}

		if (finished) {
			showResult();
		}
	}

	/**
	 * The status column shows "..." while an entry is pending, OK on success, Failed with the
	 * error shown below the table, or Skipped when the entry is done with neither success nor an
	 * error. An exception whose message is null shows its toString instead.
	 */
	private void showEntry(ProgressEntry entry) {
		TableItem item = rows.get(entry);
		if (item == null) {
			item = new TableItem(stepsTable, SWT.NONE);
			rows.put(entry, item);
		}
		item.setText(0, entry.getTaskName());
		if (!entry.isDone()) {
			item.setText(1, "...");
		} else if (entry.isSuccess()) {
			item.setText(1, "OK");
		} else if (entry.getError() != null) {
			item.setText(1, "Failed");
			Throwable error = entry.getError();
			errorText.setText(error.getMessage() != null ? error.getMessage() : error.toString());
			errorText.setVisible(true);
		} else {
			item.setText(1, "Skipped");
		}
		// Scrolls so the step updated last is visible.
		stepsTable.showItem(item);
	}

	private void showResult() {
		// When the caller opened the dialog itself and nothing failed, the dialog closes with
		// OK_ID straight away.
		if (!failed && !autoOpen) {
			setReturnCode(IDialogConstants.OK_ID);
			close();
			return;
		}
		// Otherwise the button becomes Close and stores CANCEL_ID after a failure or OK_ID after
		// success; buttonPressed uses that as the return code.
		button.setText(IDialogConstants.CLOSE_LABEL);
		button.setData(failed ? IDialogConstants.CANCEL_ID : IDialogConstants.OK_ID);
	}

	@Override
	protected Control createDialogArea(Composite parent) {
		Composite area = (Composite) super.createDialogArea(parent);

		headerLabel = new Label(area, SWT.WRAP);
		headerLabel.setText("Connecting to " + connectingTo);
		headerLabel.setLayoutData(GridDataBuilder.newBuilder().align(SWT.FILL, SWT.CENTER).grab(true, false).hint(450, SWT.DEFAULT).create());

		stepsTable = new Table(area, SWT.BORDER | SWT.FULL_SELECTION);
		stepsTable.setLayoutData(GridDataBuilder.newBuilder().align(SWT.FILL, SWT.FILL).grab(true, true).hint(450, 180).create());
		// Step name and result columns, which showEntry writes as indices 0 and 1.
		TableColumn stepColumn = new TableColumn(stepsTable, SWT.LEFT);
		stepColumn.setWidth(370);
		TableColumn resultColumn = new TableColumn(stepsTable, SWT.LEFT);
		resultColumn.setWidth(70);

		errorText = new Text(area, SWT.BORDER | SWT.MULTI | SWT.WRAP | SWT.READ_ONLY | SWT.V_SCROLL);
		errorText.setLayoutData(GridDataBuilder.newBuilder().align(SWT.FILL, SWT.FILL).grab(true, false).hint(450, 80).create());
		// Stays hidden until showEntry meets the first failed step.
		errorText.setVisible(false);
		return area;
	}

	@Override
	protected void createButtonsForButtonBar(Composite parent) {
		// The only button. Its id stays CANCEL_ID; once the task has finished, its data decides
		// the return code.
		button = createButton(parent, IDialogConstants.CANCEL_ID, IDialogConstants.CANCEL_LABEL, true);
	}

	/**
	 * Reports that came before the dialog existed are shown once open() has finished.
	 */
	@Override
	protected void afterCreate() {
		// This matters when auto-open is off, because every drain posted earlier returned without
		// doing anything while there was no shell.
		display.asyncExec(this::drain);
	}

	@Override
	protected void buttonPressed(int buttonId) {
		// After the task is over, the button closes with the code stored in its data, falling back
		// to CANCEL_ID; before that, it cancels.
		if (finished) {
			Object code = button.getData();
			setReturnCode(code instanceof Integer ? (Integer) code : IDialogConstants.CANCEL_ID);
			close();
			return;
		}
		cancelPressed();
	}

	@Override
	protected void cancelPressed() {
		// The cancel listeners run before the dialog closes, while its widgets still exist.
		cancelListeners.forEach(Runnable::run);
		super.cancelPressed();
	}

	@Override
	public boolean close() {
		// The close listeners run only when the close really happened.
		boolean closed = super.close();
		if (closed) {
			closeListeners.forEach(Runnable::run);
		}
		return closed;
	}
}
