/*
 * Builds the input-data tab with query, sort and limit text fields plus a use checkbox, and turns
 * those fields into job parameters. validate trims each field and skips empty ones. It checks
 * query and sort as JSON through jobRunner and the limit as a positive integer, puts accepted
 * values into the shared map under "query", "sort" and "limit", and collects one tab-tagged
 * message for each rejected field. getFilteredData reuses validate to query documents, so the
 * preview and the job read the fields the same way. Pressing Enter in any field and the
 * sample-output action both show that filtered data in a new result tab, and every edit fires
 * updateSummary.
 */
package unnamed;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;
import org.pmw.tinylog.Logger;

/**
 * Input tab.
 */
public class InputDataPanel extends MapReducePanel implements InputResultTab {
	/**
	 * The dialog we belong to.
	 */
	final MapReduceTab dialog;
	protected Text queryText, sortText, limitText;
	/**
	 * Field initialisers run before the constructor body, so this listener already exists when
	 * createControls registers it.
	 */
	protected ModifyListener modifyListener = event -> updateSummary();

	public InputDataPanel(MapReduceTab dialog, String query, String sort, String limit) {
		super(dialog);
		this.dialog = dialog;
		tabItem.setToolTipText("Query/Sort/Limit (configure && optimize input data)");
		// The widgets must exist before the setters write into them; a null argument keeps the
		// defaults "{ }", "{ }" and "".
		createControls(this);
		setQuery(query);
		setSort(sort);
		setLimit(limit);
	}

	public InputDataPanel(MapReduceTab dialog) {
		this(dialog, null, null, null);
	}

	@Override
	public Image getIcon() {
		return ImageLoader.getImage("/t3/utils/fc/16x16/mrt_datain.png");
	}

	protected List getFilteredData() throws Exception {
		Map<String, Object> p = new HashMap<>();
		List<String> errors = validate(p);
		if (errors.isEmpty()) {
			// An empty field is absent from the map, so p.get returns null for it and an omitted
			// limit becomes 0.
			return dialog.jobRunner.findDocuments(StringUtils2.parseJson(p.get("query")), StringUtils2.parseJson(p.get("sort")), p.containsKey("limit") ? ((Integer) p.get("limit")).intValue() : 0);
		}
		// All validation messages are joined with newlines into one exception, which the callers
		// show through showError.
		throw new Exception(String.join("\n", errors));
	}

	@Override
	public void showSampleInput() {
		CollectionRunner runner = dialog.addResultTab("Input collection");
		try {
			// This ignores the fields and lists the whole collection with "{}" as both filter and
			// sort and 0 as the limit.
			runner.showDocuments(dialog.connection, dialog.database, dialog.collection, dialog.jobRunner.findDocuments("{}", "{}", 0));
		} catch (Exception e) {
			Logger.debug(e);
			dialog.showError(e.getMessage());
		}
	}

	@Override
	public void showSampleOutput() {
		int limit = 0;
		try {
			limit = Integer.parseInt(limitText.getText().trim());
		} catch (NumberFormatException ignored) {}

		CollectionRunner runner = dialog.addResultTab("Filtered input data");
		try {
			// Any validation failure from getFilteredData surfaces here as the exception message
			// in an error dialog.
			runner.showDocuments(dialog.connection, dialog.database, dialog.collection, getFilteredData());
		} catch (Exception e) {
			Logger.debug(e);
			dialog.showError(e.getMessage());
		}
	}

	@Override
	public String getSampleInputLabel() {
		return "Show input collection";
	}

	@Override
	public String getSampleOutputLabel() {
		return "Show filtered input data";
	}

	@Override
	public String getTabName() {
		return "Input data";
	}

	protected void createControls(Composite parent) {
		Composite p1 = new Composite(parent, SWT.NONE);
		p1.setLayout(GridLayoutBuilder.fillDefaults().numColumns(4).create());
		p1.setLayoutData(GridDataBuilder.fillDefaults().grab(true, true).create());

		Composite p3 = new Composite(p1, SWT.NONE);
		p3.setLayout(GridLayoutBuilder.fillDefaults().create());
		// The checkbox panel spans all four columns, so the checkbox sits on its own row above the
		// fields.
		p3.setLayoutData(GridDataBuilder.fillDefaults().span(4, 1).create());
		createUseCheckbox(p3, "Use filter/sort/limit");

		// Each row fills the four columns: a label, a text field spanning two columns, and an info
		// icon.
		Label l1 = new Label(p1, SWT.NONE);
		l1.setText("Query:");
		queryText = new Text(p1, SWT.BORDER);

		queryText.setText("{ }");
		queryText.setLayoutData(GridDataBuilder.fillDefaults().grab(true, false).span(2, 1).create());
		WidgetUtils.addInfo(p1, "Optional. Filter the data that will be part of this map-reduce job");

		Label l2 = new Label(p1, SWT.NONE);
		l2.setText("Sort:");
		sortText = new Text(p1, SWT.BORDER);
		sortText.setText("{ }");
		sortText.setLayoutData(GridDataBuilder.fillDefaults().grab(true, false).span(2, 1).create());
		WidgetUtils.addInfo(p1, "Optional. Sort the data before they are fed to this map-reduce job. Must be in an existing index for this collection. Will only affect performance.");

		Label l3 = new Label(p1, SWT.NONE);
		l3.setText("Limit:");
		limitText = new Text(p1, SWT.BORDER);
		limitText.setText("");
		limitText.setLayoutData(GridDataBuilder.fillDefaults().span(2, 1).create());
		WidgetUtils.addInfo(p1, "Optional. Specifies a maximum number of documents for the input into the map function. Leave it blank to use all documents.");

		// Add listeners
		final SubmitOnEnterListener sl = new SubmitOnEnterListener(this);
		queryText.addKeyListener(sl);
		sortText.addKeyListener(sl);
		limitText.addKeyListener(sl);

		queryText.addModifyListener(modifyListener);
		sortText.addModifyListener(modifyListener);
		limitText.addModifyListener(modifyListener);
		updateSummary();
	}

	public void setQuery(String query) {
		if (query != null) {
			queryText.setText(query);
		}
	}

	public void setSort(String sort) {
		if (sort != null) {
			sortText.setText(sort);
		}
	}

	public void setLimit(String limit) {
		if (limit != null) {
			limitText.setText(limit);
		}
	}

	public void updateSummary() {
		StringBuilder sb = new StringBuilder();

		// Example: query "{a:1}" and sort "{b:1}" with an empty limit give "Query: {a:1}\n\nSort:
		// {b:1}"; an empty query leaves the text starting with the separator.
		String query = queryText.getText().trim();
		if (!query.isEmpty()) {
			sb.append("Query: ");
			sb.append(query);
		}
		String sort = sortText.getText().trim();
		if (!sort.isEmpty()) {
			sb.append("\n\nSort: ");
			sb.append(sort);
		}
		String limit = limitText.getText().trim();
		if (!limit.isEmpty()) {
			sb.append("\n\nLimit: ");
			sb.append(limit);
		}
	}

	@Override
	public void setActive(boolean yes) {
		super.setActive(yes);
		if (yes) {
			if (isUsed()) {
				queryText.setFocus();
			} else {
				useCheckbox.setFocus();
			}
		}
	}

	@Override
	protected List<String> validate(Map<String, Object> p) {
		// The capacity is 3 because there is at most one message per field.
		List<String> errors = new ArrayList<>(3);

		// query
		String query = queryText.getText().trim();
		if (!query.isEmpty()) {
			String err = dialog.jobRunner.validateJson(query);
			if (err == null) {
				p.put("query", query);
			} else {
				errors.add("[" + getTabName() + "] Query: " + err);
			}
		}

		// sort
		String sort = sortText.getText().trim();
		if (!sort.isEmpty()) {
			String err = dialog.jobRunner.validateJson(sort);
			if (err == null) {
				p.put("sort", sort);
			} else {
				errors.add("[" + getTabName() + "] Sort: " + err);
			}
		}

		// limit
		if (!limitText.getText().trim().isEmpty()) {
			try {
				// Integer.decode also accepts hex and octal, so "0x10" gives 16 and "010" gives 8.
				Integer limit = Integer.decode(limitText.getText().trim());
				// "0" and negative values parse but are rejected, so the map never holds a
				// non-positive limit.
				if (limit > 0) {
					p.put("limit", limit);
				} else {
					errors.add("[" + getTabName() + "] Limit: Must be greater than 0");
				}
			} catch (NumberFormatException nfe) {
				// The message quotes the untrimmed field text.
				errors.add("[" + getTabName() + "] Limit: Cannot parse number out of '" + limitText.getText() + "'");
			}
		}

		return errors;
	}

}
