/*
 * Composite that becomes a closable tab at the front of the MapReduceTab's result folder, with a
 * status line above the documents that arrive later. jobStarted writes to the label directly, so
 * it must be called on the display thread. jobFinished and jobFailed may come from a worker
 * thread: they do the timing there and queue all widget work with asyncExec.
 */
package unnamed;

import com.mongodb.CommandResult;
import com.mongodb.DBObject;

import java.time.Duration;
import java.time.Instant;
import java.util.List;
import java.util.Map;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CTabItem;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;

/**
 * The result tab of one map-reduce run: it shows that the job runs, then its documents (inline,
 * or those of the output collection) with a summary, or its error. The JobRunner reports to it
 * from its worker thread.
 */
public class ResultTab extends Composite {

	final MapReduceTab tab;
	final Map options;
	final CTabItem tabItem;
	private final Label status;
	private ResultTabView documentsView;
	private Instant started;

	/**
	 * Volatile because worker-thread calls and the display thread both read and write these flags.
	 */
	volatile boolean running;
	volatile boolean finished;

	public ResultTab(MapReduceTab tab, Map options) {
		this(tab, options, "Map-reduce result");
	}

	public ResultTab(MapReduceTab tab, Map options, String title) {
		super(tab.resultTabs, SWT.NONE);
		this.tab = tab;
		this.options = options;
		setLayout(GridLayoutBuilder.fillDefaults().margins(0, 0).spacing(0, 2).create());
		status = new Label(this, SWT.NONE);
		status.setLayoutData(GridDataBuilder.fillDefaults().grab(true, false).indent(5, 3).create());

		tabItem = WidgetUtils.createTab(tab.resultTabs, SWT.CLOSE, 0);
		tabItem.setText(title);
		tabItem.setControl(this);
		tab.resultTabs.setSelection(tabItem);
		WidgetUtils.showTabFolder(tab.resultTabs);
	}

	public boolean isBusy() {
		return running;
	}

	/** The command is about to be sent. */
	void jobStarted(DBObject command) {
		running = true;
		started = Instant.now();
		status.setText("Running map-reduce on " + tab.database + "." + command.get("mapReduce") + "...");
	}

	void jobFinished(List<Document2> documents, String summary, CommandResult result) {
		// Measured before asyncExec so the wait in the UI queue does not count; jobStarted must
		// already have set started, or Duration.between throws.
		Duration duration = Duration.between(started, Instant.now());
		getDisplay().asyncExec(() -> {
			// The flags are set before the disposal check, so a tab closed during the run still
			// reads as finished and not busy.
			running = false;
			finished = true;
			if (isDisposed()) {
				return;
			}
			// Example: summary "12 documents" and 340 ms show "12 documents, 340 ms".
			status.setText(summary + ", " + duration.toMillis() + " ms");
			// The documents view is created only when the results arrive, below the status label,
			// in the default collection view mode.
			documentsView = new ResultTabView(tab, this, tab.mainWindow.controller, AppProperties.INSTANCE.getDefCollView());
			documentsView.setLayoutData(GridDataBuilder.fillDefaults().grab(true, true).create());
			documentsView.setDocuments(documents);
			layout(true, true);
			tab.updateToolItems(false);
		});
	}

	void jobFailed(Exception error) {
		getDisplay().asyncExec(() -> {
			running = false;
			finished = true;
			if (isDisposed()) {
				return;
			}
			status.setText("Failed: " + error.getMessage());
			layout(true, true);
			tab.showError("The map-reduce job failed:\n\n" + error.getMessage());
		});
	}
}
