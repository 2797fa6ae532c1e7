/*
 * A shell result that adds a document list to the request, status and duration ShellResult keeps;
 * the list is stored as given.
 */
package unnamed;

import java.time.Duration;
import java.util.List;

/** The documents of a cursor, or the document, a statement gave. */
public class DocumentsResult extends ShellResult {

    private final List<Document2> documents;

    public DocumentsResult(ShellRequest request, List<Document2> documents, ExecutionStatus status, Duration duration) {
        super(request, status, duration);
        this.documents = documents;
    }

    public List<Document2> getDocuments() {
        return documents;
    }
}
