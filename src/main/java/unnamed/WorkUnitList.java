/*
 * Lazy list of restore work units shared by import formats. Subclasses supply computeUnits, and
 * the first call to delegate fills and caches the list, so later changes in the wizard's arguments
 * are not seen. Restore, data and misc arguments are read from the wizard once, at construction.
 */
package unnamed;

import com.google.common.collect.ForwardingList;

import java.util.Collection;
import java.util.List;
import java.util.stream.Collectors;

public abstract class WorkUnitList extends ForwardingList<WorkUnit> implements ImportTask {

    protected final List units;
    protected final List extraUnits;
    protected final List extraItems;
    protected final boolean gzip;
    private List delegateList;
    final ImportWizard context;

    public WorkUnitList(final ImportWizard context) {
        super();
        this.context = context;
        this.units = context.getRestoreArgs();
        this.extraUnits = context.getDataArgs();
        this.extraItems = context.getMiscArgs();
        // The flag is fixed at construction: whether the restore arguments carry --gzip.
        this.gzip = this.units.contains(new CommandArgument("--gzip"));
    }

    @Override
    protected List delegate() {
        if (delegateList == null) delegateList = computeUnits();
        return delegateList;
    }

    protected abstract List computeUnits();

    public boolean isGzip() {
        return this.gzip;
    }

    @Override
    public List getCollections() {
        // Flattens the units' collections in unit order; units holding [a] and [b, c] give [a, b,
        // c].
        return (List) this.stream().map(WorkUnit::getCollections).flatMap(Collection::stream).collect(Collectors.toList());
    }

    @Override
    public void describe(final StringBuilder sb) {
        this.forEach((wk) -> wk.describe(sb));
    }
}
