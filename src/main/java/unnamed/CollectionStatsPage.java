/*
 * Reads collection statistics from the server session and shows them as an expanded result tree.
 * refresh hands statsTarget and renameListener to serverSession.load with a success and a failure
 * callback, and each callback queues its UI work through the Display captured beforehand. On
 * success the page is cleared, fields whose names match statPatterns get formatted value
 * suppliers, and the document is wrapped in a ComparedField before showResult displays it. On
 * failure the message goes to setStatus.
 */
package unnamed;

import com.google.common.collect.Sets;

import java.util.Collections;
import java.util.List;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;

public class CollectionStatsPage extends BasePage2 {
    public CollectionStatsPage(final Composite parent, final MainWindow masterPanel,
                               final DatabaseConnection serverSession) {
        super(parent, masterPanel, serverSession);
        titleItem.setText("Collection Statistics");
    }

    @Override
    public void refresh() {
        if (busy) {
            Dialogs.openInformation(getShell(), "Busy", "Previous operation still running!");
            return;
        }
        // Captured before the call so the callbacks can check for disposal and queue work without
        // going through the page widget.
        final Display display = getDisplay();
        serverSession.load(statsTarget, renameListener, stats -> {
            // asyncExec on a disposed Display throws, so the result is dropped instead.
            if (display.isDisposed()) {
                return null;
            }
            display.asyncExec(() -> {
                clearContents();
                ComparedField result = new ComparedField(formatSizeStats(stats));
                result.setServerVersion(serverSession.getServerVersion());
                result.setTarget(statsTarget);
                result.setRenameFunction(renameListener);
                stats.setName("(1) {collection stats}");
                showResult(result, false);
            });
            return null;
        }, s -> {
            if (display.isDisposed()) {
                return null;
            }
            display.asyncExec(() -> setStatus("Collection Statistics", s));
            return null;
        });
        setStatus("Reading statistics", true, false);
        refreshing = false;
    }

    // Field names whose values are byte sizes
    private static final List<Pattern> statPatterns = Collections.unmodifiableList(Sets.newHashSet(
            "fixed-record size",
            "bytes written from cache",
            "maximum internal page key size",
            "maximum leaf page value size",
            "checkpoint size",
            "file bytes available for reuse",
            "cursor-insert key and value bytes inserted",
            "cursor-remove key bytes removed",
            "maximum leaf page size",
            "size",
            "file size in bytes",
            "maximum leaf page key size",
            "leaf page key bytes discarded using prefix compression",
            "bytes read into cache",
            "file allocation unit size",
            "maximum internal page size",
            "internal page key bytes discarded using suffix compression",
            "cursor-update value bytes updated",
            "^avgObjSize",
            "^dataSize",
            "^storageSize",
            "^indexSize",
            "^fileSize",
            "^maxSize",
            "^extentFreeList.totalSize",
            "^totalIndexSize",
            "^indexSizes\\..*",
            "^lastExtentSize")
            .stream()
            .map(s -> s + "$")
            .map(Pattern::compile)
            .collect(Collectors.toList()));

    /**
     * Marks matching fields in place and returns the same document. Each pattern ends in $ and is
     * tested with find(), so an entry without ^ matches any name ending in it: "size$" matches
     * both "size" and "file allocation unit size", while "^dataSize$" matches only dataSize and
     * "^indexSizes\..*$" matches a name like indexSizes._id_.
     */
    private Document2 formatSizeStats(final Document2 stats) {
        stats.getAttributes(false).forEach(field -> {
            if (statPatterns.stream().anyMatch(pattern -> pattern.matcher(field.getFieldName()).find())) {
                // The supplier reads and formats the value each time it is called, not once here;
                // the cast needs matched fields to hold numbers.
                field.setValueSupplier(() -> ListFormatter.formatSize((Number) field.getValue()));
            }
        });
        return stats;
    }

    @Override
    public void showResult(final ComparedField result, final boolean pinned) {
        // A queued result can arrive after the page is closed while the display lives on, so a
        // disposed page ignores it.
        if (isDisposed()) {
            return;
        }
        super.showResult(result, pinned);
        contextNode.getTreeView().getTreeViewer().expandAll();
    }
}
