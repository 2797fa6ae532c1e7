/*
 * Access to a request's id, result and document count; setCount lets the count change after
 * creation.
 */
package unnamed;

/**
 * The outcome of a request to the server (a query or an import): the id of the request, its
 * result, and the number of documents it handled.
 */
public interface ImportStatus {

    int getRequestId();

    QueryResult getResult();

    int getCount();

    void setCount(int count);
}
