/*
 * Builds the Options tab of a map-reduce job, with radios for the output action, fields for the
 * output collection and database, sharded and non-atomic checkboxes, and the sample limit.
 * setOutput is the one place that records the action and enables only the controls it uses. The
 * radios, the constructor and outside callers all go through it. validate copies the choices into
 * the job's parameter map and reports a missing output collection.
 */
package unnamed;

import java.util.ArrayList;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;

/**
 * Where a map-reduce job's output goes (inline, or into a collection by replace, merge or reduce,
 * in this or another database, sharded, non-atomic) and the limit of the sample runs.
 */
public class OptionsPanel extends MapReducePanel {

	final MapReduceTab dialog;

	/**
	 * Starts inline and is never null; setOutput keeps it in step with the selected radio button.
	 */
	protected OutAction outAction = OutAction.INLINE;
	protected Text outText, dbText, limitText;
	protected Button shardedCheck, nonAtomicCheck;
	/**
	 * One radio per action, filled in createControls; setActive relies on every action having an
	 * entry.
	 */
	private final Map<OutAction, Button> actionButtons = new EnumMap<>(OutAction.class);

	public OptionsPanel(MapReduceTab dialog) {
		super(dialog);
		this.dialog = dialog;
		tabItem.setToolTipText("Output and other options of the map-reduce job");
		// Runs after the field initialisers above, so actionButtons already exists when
		// createControls fills it.
		createControls(this);
	}

	@Override
	public Image getIcon() {
		return ImageLoader.getImage("/t3/utils/fc/16x16/cog_with_bullet_arrow_down_edited.png");
	}

	@Override
	public String getTabName() {
		return "Options";
	}

	protected void createControls(Composite parent) {
		Composite p1 = new Composite(parent, SWT.NONE);
		p1.setLayout(GridLayoutBuilder.fillDefaults().numColumns(3).create());
		p1.setLayoutData(GridDataBuilder.fillDefaults().grab(true, true).create());

		Label output = new Label(p1, SWT.NONE);
		output.setText("Output:");
		Composite actions = new Composite(p1, SWT.NONE);
		actions.setLayout(GridLayoutBuilder.fillDefaults().numColumns(4).create());
		actions.setLayoutData(GridDataBuilder.fillDefaults().span(2, 1).create());
		// Indexed by ordinal, so the order must follow OutAction's constants: INLINE, REPLACE,
		// MERGE, REDUCE.
		String[] labels = { "Inline", "Replace", "Merge", "Reduce" };
		for (OutAction action : OutAction.values()) {
			Button button = new Button(actions, SWT.RADIO);
			button.setText(labels[action.ordinal()]);
			button.addListener(SWT.Selection, event -> {
				// SWT also sends a selection event to the radio being unchecked, so only the newly
				// checked one acts; passing the current text keeps a typed collection when the
				// action changes.
				if (button.getSelection()) {
					setOutput(action, outText.getText());
				}
			});
			actionButtons.put(action, button);
		}

		new Label(p1, SWT.NONE).setText("Output collection:");
		outText = new Text(p1, SWT.BORDER);
		outText.setLayoutData(GridDataBuilder.fillDefaults().grab(true, false).create());
		WidgetUtils.addInfo(p1, "The collection that takes the output; not used for inline output.");

		new Label(p1, SWT.NONE).setText("Output database:");
		dbText = new Text(p1, SWT.BORDER);
		dbText.setLayoutData(GridDataBuilder.fillDefaults().grab(true, false).create());
		WidgetUtils.addInfo(p1, "Optional. The database of the output collection; blank for this database.");

		shardedCheck = new Button(p1, SWT.CHECK);
		shardedCheck.setText("Sharded output");
		shardedCheck.setLayoutData(GridDataBuilder.fillDefaults().span(3, 1).create());

		nonAtomicCheck = new Button(p1, SWT.CHECK);
		nonAtomicCheck.setText("Non-atomic output (merge and reduce only)");
		nonAtomicCheck.setLayoutData(GridDataBuilder.fillDefaults().span(3, 1).create());

		new Label(p1, SWT.NONE).setText("Sample limit:");
		limitText = new Text(p1, SWT.BORDER);
		limitText.setText(String.valueOf(MapReduceTab.DEFAULT_LIMIT));
		limitText.setLayoutData(GridDataBuilder.fillDefaults().grab(true, false).create());
		WidgetUtils.addInfo(p1, "The number of input documents the sample runs (Show Input, Show Output) use.");

		// Called last, because it touches every text and checkbox created above.
		setOutput(OutAction.INLINE, "");
	}

	/** Shows the output action (inline when null) and the collection. */
	public void setOutput(OutAction action, String collection) {
		// Null maps to inline, and the radios are set to match because outside callers bypass
		// them. Merge or reduce also enables the non-atomic box, while replace enables only the
		// collection, database and sharded controls.
		outAction = action == null ? OutAction.INLINE : action;
		actionButtons.forEach((a, button) -> button.setSelection(a == outAction));
		outText.setText(collection == null ? "" : collection);
		boolean toCollection = outAction != OutAction.INLINE;
		outText.setEnabled(toCollection);
		dbText.setEnabled(toCollection);
		shardedCheck.setEnabled(toCollection);
		nonAtomicCheck.setEnabled(outAction == OutAction.MERGE || outAction == OutAction.REDUCE);
	}

	public String getOutputDatabase() {
		return dbText.getText().trim();
	}

	public void setOutputDatabase(String database) {
		dbText.setText(database == null ? "" : database);
	}

	@Override
	protected List<String> validate(Map<String, Object> p) {
		List<String> errors = new ArrayList<>(1);
		p.put("outAction", outAction);
		// Inline output puts only outAction into the map; out, sharded and nonAtomic are added
		// just for collection output, and db only when it is not blank.
		if (outAction != OutAction.INLINE) {
			String out = outText.getText().trim();
			if (out.isEmpty()) {
				errors.add("[" + getTabName() + "] Output collection: required unless the output is inline");
			} else {
				p.put("out", out);
			}
			if (!getOutputDatabase().isEmpty()) {
				p.put("db", getOutputDatabase());
			}
			p.put("sharded", shardedCheck.getSelection());
			// A box left checked while greyed out, for example after switching to replace, still
			// reads as false.
			p.put("nonAtomic", nonAtomicCheck.getSelection() && nonAtomicCheck.isEnabled());
		}
		return errors;
	}

	@Override
	public void setActive(boolean yes) {
		super.setActive(yes);
		if (yes) {
			actionButtons.get(outAction).setFocus();
		}
	}
}
