/*
 * Builds the restore work units for a dump-folder import through the base class's lazy
 * computeUnits hook. When the wizard reports the users option available, one unit covers the whole
 * source with restore, data and misc arguments and all collections. Otherwise each selected tree
 * node gets its own unit with its own copy of the restore arguments, plus data arguments when that
 * unit needs them.
 */
package unnamed;

import com.google.common.collect.ImmutableList;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.stream.Collectors;

public class BsonFolderUnits extends WorkUnitList {

    final ImportWizard context;

    public BsonFolderUnits(final ImportWizard context) {
        super(context);
        this.context = context;
    }

    @Override
    public final ExportField getFormat() {
        return ExportField.BSON_FOLDER;
    }

    @Override
    protected List computeUnits() {
        // Copied so that adding the extra arguments below never changes the shared units list.
        final List mongodumpOptions = new ArrayList(units);

        if (context.isUsersOptionAvailable()) {
            mongodumpOptions.addAll(extraUnits);
            mongodumpOptions.addAll(extraItems);
            return Collections.singletonList(
                    new WorkUnit(context.serverCapabilities, mongodumpOptions, context.getBsonSource(),
                            context.bsonCollectionsPage.getAllCollections().collect(Collectors.toList())));
        }

        final ImmutableList.Builder builder = ImmutableList.builder();
        context.bsonCollectionsPage.getSelectedNodes().forEach((DumpTreeNode t) -> {

            // cloning options so that original list is not modified
            final List cloneOptions = new ArrayList(mongodumpOptions);

            final WorkUnit unit = new WorkUnit(context.serverCapabilities, t, cloneOptions);

            // Data arguments are appended per unit only when the unit asks for them; misc
            // arguments (extraItems) are not added on this path.
            if (unit.needsDataArgs()) unit.addAll(extraUnits);
            builder.add(unit);
        });

        // Both branches return unmodifiable lists, so mutating calls on the forwarding list throw
        // UnsupportedOperationException.
        return builder.build();
    }

    @Override
    public void describe(final StringBuilder sb) {
        sb.append("\nFrom mongodump folder:\n\t");
        sb.append(context.getBsonFilePath());
        sb.append("\n\n");
        super.describe(sb);
    }
}
