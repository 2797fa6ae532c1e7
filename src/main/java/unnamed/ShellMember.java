/*
 * Immutable value for one completion entry. The three-argument constructor leaves the help
 * document null, and getHelpDocument wraps it in an Optional so callers test for presence instead
 * of null.
 */
package unnamed;

import java.util.Optional;

import org.bson.Document;

/**
 * A name code completion offers: a shell helper, method, collection or field key, with its type,
 * its signature (for functions) and its help ({link, elements: [{type, value}]}).
 */
public class ShellMember {

    private final String name;
    private final String type;
    private final String signature;
    /**
     * Null for members made without help, such as the collection entries ShellEnvironment adds.
     */
    private final Document helpDocument;

    public ShellMember(String name, String type, String signature) {
        this(name, type, signature, null);
    }

    public ShellMember(String name, String type, String signature, Document helpDocument) {
        this.name = name;
        this.type = type;
        this.signature = signature;
        this.helpDocument = helpDocument;
    }

    public String getName() {
        return name;
    }

    public String getType() {
        return type;
    }

    public String getSignature() {
        return signature;
    }

    public Optional<Document> getHelpDocument() {
        return Optional.ofNullable(helpDocument);
    }
}
