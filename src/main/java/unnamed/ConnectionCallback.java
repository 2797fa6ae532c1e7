/*
 * Receives the connection a request started from and its result.
 */
package unnamed;

public interface ConnectionCallback
{
  void onResult(DatabaseConnection input, DatabaseConnection output);
}
