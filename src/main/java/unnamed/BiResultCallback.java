/*
 * A TaskCallback that passes a list, together with the Date it was stamped with, to a BiConsumer
 * through post.
 */
package unnamed;

import java.util.Date;
import java.util.List;
import java.util.function.BiConsumer;
import java.util.function.Consumer;

/**
 * Hands a list to the caller together with the time it was read, so an older answer can be told
 * from a newer one. The timestamp is set before the list.
 */
public class BiResultCallback extends TaskCallback {

    private final BiConsumer onList;
    /**
     * Holds the construction time until setTimestamp replaces it.
     */
    private Date timestamp = new Date();

    public BiResultCallback(BiConsumer onList, Consumer<String> onError) {
        super(onError);
        this.onList = onList;
    }

    public void setTimestamp(Date timestamp) {
        this.timestamp = timestamp;
    }

    public void setList(List list) {
        // The timestamp is read into a local now, so a later setTimestamp does not change what
        // this posted call delivers.
        final Date readAt = timestamp;
        post(() -> onList.accept(list, readAt));
    }
}
