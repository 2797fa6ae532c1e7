/*
 * Shows the n:m match table for a comparison and, below it in a vertical sash, the documents of
 * the selected rows. The constructor builds one column per key field of the comparison config plus
 * two count columns. It also wires the button to runAction and points the lower ResultsView at the
 * tab's source and target connections and collection specs. setMatches fills the table; runAction
 * then turns the selected DuplicateMatches into source and target id pairs for the lower view.
 */
package unnamed;

import java.text.FieldPosition;
import java.text.Format;
import java.text.ParsePosition;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.apache.commons.math3.util.Pair;
import org.eclipse.jface.layout.TableColumnLayout;
import org.eclipse.jface.viewers.ArrayContentProvider;
import org.eclipse.jface.viewers.ColumnWeightData;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.viewers.TableViewerColumn;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.SashForm;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Table;

/**
 * The Multiple Matches (n:m) tab: one row per match-field value shared by several source or
 * target documents. "Show Documents" lists the selected rows' documents below, side by side.
 */
public class MultipleMatchesView extends Composite {

    /** Formats match-field values for the table cells. */
    final Format formatter = new Format() {
        private static final long serialVersionUID = 1L;

        // Appends String.valueOf, so a null value shows as "null"; parseObject returns null, so
        // this Format only formats.
        @Override
        public StringBuffer format(Object obj, StringBuffer toAppendTo, FieldPosition pos) {
            return toAppendTo.append(String.valueOf(obj));
        }

        @Override
        public Object parseObject(String source, ParsePosition pos) {
            return null;
        }
    };

    /**
     * This field and actionButton are package-visible for the listeners that the constructor hands
     * this view to.
     */
    final Table table;
    final Button actionButton;
    private final ComparisonResultTab tab;
    private final TableViewer viewer;
    private final ResultsView documentsView;
    private final Label countLabel;

    public MultipleMatchesView(Composite parent, ComparisonResultTab tab) {
        super(parent, SWT.NONE);
        this.tab = tab;
        setLayout(GridLayoutBuilder.fillDefaults().margins(2, 2).create());

        SashForm sash = new SashForm(this, SWT.VERTICAL);
        sash.setLayoutData(GridDataBuilder.fillDefaults().grab(true, true).create());

        Composite top = new Composite(sash, SWT.NONE);
        top.setLayout(GridLayoutBuilder.fillDefaults().numColumns(2).create());
        Composite tableHolder = new Composite(top, SWT.NONE);
        tableHolder.setLayoutData(GridDataBuilder.fillDefaults().grab(true, true).span(2, 1).create());
        // SWT.MULTI lets several rows be selected; runAction lists the documents of all of them.
        table = new Table(tableHolder, SWT.MULTI | SWT.FULL_SELECTION | SWT.BORDER | SWT.V_SCROLL | SWT.H_SCROLL);
        table.setHeaderVisible(true);
        table.setLinesVisible(true);
        viewer = new TableViewer(table);
        // TableColumnLayout sizes the columns by weight: each key-field column gets 3 and each
        // count column 1, so with two key fields the key columns take 6/8 of the width. It is set
        // on tableHolder, which holds only the table, as this layout requires.
        TableColumnLayout layout = new TableColumnLayout();
        for (ComparisonField field : tab.getConfig().getKeyFields()) {
            TableViewerColumn c = new TableViewerColumn(viewer, SWT.NONE);
            c.getColumn().setText(field.fieldName);
            c.setLabelProvider(new FieldLabelProvider(this, field));
            layout.setColumnData(c.getColumn(), new ColumnWeightData(3));
        }
        TableViewerColumn sources = new TableViewerColumn(viewer, SWT.NONE);
        sources.getColumn().setText("# Source documents");
        sources.setLabelProvider(new ListCountLabelProvider(this));
        layout.setColumnData(sources.getColumn(), new ColumnWeightData(1));
        TableViewerColumn targets = new TableViewerColumn(viewer, SWT.NONE);
        targets.getColumn().setText("# Target documents");
        targets.setLabelProvider(new AltCountLabelProvider(this));
        layout.setColumnData(targets.getColumn(), new ColumnWeightData(1));
        tableHolder.setLayout(layout);
        viewer.setContentProvider(ArrayContentProvider.getInstance());

        countLabel = new Label(top, SWT.NONE);
        countLabel.setLayoutData(GridDataBuilder.fillDefaults().grab(true, false).align(SWT.FILL, SWT.CENTER).create());
        actionButton = new Button(top, SWT.PUSH);
        actionButton.setText("&Show Documents");
        // The button stays disabled until a row is selected, and setMatches disables it again.
        actionButton.setEnabled(false);
        actionButton.addListener(SWT.Selection, e -> runAction());
        table.addSelectionListener(new SelectionEnableListener(this));
        table.addKeyListener(new EnterKeyListener(this));

        documentsView = new ResultsView(sash, false);
        documentsView.setSourceConnection(tab.getSource());
        documentsView.setTargetConnection(tab.getTarget());
        documentsView.setCollectionSpecs(tab.getConfig().getSource(), tab.getConfig().getTarget());
        // The table part gets one third of the height and the documents view two thirds.
        sash.setWeights(new int[] { 1, 2 });
    }

    /**
     * Copies the matches into a new list, or an empty one for null, so later changes to the
     * caller's collection don't reach the table. The button is disabled because no row of the new
     * input is selected yet.
     */
    public void setMatches(Collection<DuplicateMatches> matches) {
        List<DuplicateMatches> rows = matches == null ? new ArrayList<>() : new ArrayList<>(matches);
        viewer.setInput(rows);
        countLabel.setText(rows.size() + StringUtils2.pluralize(" match value", rows.size()) + " with several documents");
        actionButton.setEnabled(false);
    }

    /** Shows the selected rows' source and target documents, paired in order. */
    void runAction() {
        List<Pair<Object, Object>> rows = new ArrayList<>();
        for (Object o : ((IStructuredSelection) viewer.getSelection()).toList()) {
            DuplicateMatches m = (DuplicateMatches) o;
            // Ids are paired by index and the shorter list is padded with null. Example: sources
            // [s1, s2] and targets [t1, t2, t3] give (s1, t1), (s2, t2), (null, t3).
            int n = Math.max(m.getSourceIds().size(), m.getTargetIds().size());
            for (int i = 0; i < n; i++) {
                rows.add(new Pair<>(i < m.getSourceIds().size() ? m.getSourceIds().get(i) : null,
                        i < m.getTargetIds().size() ? m.getTargetIds().get(i) : null));
            }
        }
        // Rows of all selected matches are joined in selection order; the view starts at row 0
        // with the initial document count from AppProperties.
        documentsView.setDifferences(rows);
        documentsView.showDocuments(0, AppProperties.INSTANCE.getInitNumDocsInDocsView());
    }
}
