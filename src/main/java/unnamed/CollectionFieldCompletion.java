/*
 * Builds completion entries for a collection by reading up to twenty of its documents and turning
 * every key found into a "fieldKey" member. findEntries opens the collection through the settings'
 * connection and database. It walks each sampled document with collectKeys and builds the list
 * from the gathered set. Keys of embedded documents are added as dotted paths, so {a: {b: 1}}
 * gives "a" and "a.b". A failing read is logged, and the list then holds only the keys gathered
 * before the failure.
 */
package unnamed;

import com.google.common.collect.ImmutableList;
import com.mongodb.client.MongoCollection;

import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

import org.bson.Document;
import org.pmw.tinylog.Logger;

/**
 * The shell tab's code completion; field keys come from a sample of the collection's documents,
 * nested ones as dotted paths.
 */
public class CollectionFieldCompletion extends MongoShellCompletion {

    /** How many documents are read for their keys. */
    static final int SAMPLE_SIZE = 20;

    /**
     * Both the connection and the database name are read from the settings at each lookup, not
     * captured once.
     */
    private final ShellSettings settings;

    public CollectionFieldCompletion(ShellSettings settings) {
        super(new ShellEnvironment(settings));
        this.settings = settings;
    }

    @Override
    protected ImmutableList<ShellMember> findEntries(String collection) {
        // Insertion order keeps keys in the order first met; a key seen in several documents
        // appears once.
        Set<String> keys = new LinkedHashSet<>();
        try {
            MongoCollection<Document> documents = settings.getConnection().getMongoClient().getDatabase(settings.getDatabase()).getCollection(collection);
            // The limit bounds the read cost on large collections, so keys that appear only in
            // later documents are not offered.
            for (Document document : documents.find().limit(SAMPLE_SIZE)) {
                collectKeys("", document, keys);
            }
        } catch (RuntimeException e) {
            // Any driver failure leaves the completion list partial or empty instead of
            // propagating to the editor.
            Logger.debug(e, "Could not sample " + collection);
        }
        ImmutableList.Builder<ShellMember> members = ImmutableList.builder();
        keys.forEach(key -> members.add(new ShellMember(key, "fieldKey", "")));
        return members.build();
    }

    /**
     * Adds each key with its prefix, then recurses into embedded documents with the key plus a dot
     * as the new prefix; only Document values are descended, so keys inside array elements are not
     * collected.
     */
    private static void collectKeys(String prefix, Map<String, Object> document, Set<String> keys) {
        for (Map.Entry<String, Object> entry : document.entrySet()) {
            String key = prefix + entry.getKey();
            keys.add(key);
            if (entry.getValue() instanceof Document) {
                collectKeys(key + ".", (Document) entry.getValue(), keys);
            }
        }
    }
}
