/*
 * Callback given the name of the collection in which a followed reference was found.
 */
package unnamed;

/**
 * Receives the collection a followed reference was found in.
 */
public interface ReferenceCallback {

	void onReference(String collectionName);
}
