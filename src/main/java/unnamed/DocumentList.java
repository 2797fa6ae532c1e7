/*
 * Holds a mutable name, a visibility flag and an ordered list of documents. getDocuments hands the
 * list out as is, but setDocuments copies what it is given. findNode matches a document by
 * comparing the name and value of its id field with a given node.
 */
package unnamed;

import java.util.ArrayList;
import java.util.List;

/**
 * The documents a view shows, under a name (the collection's). When visible, the views show the
 * list itself as a root holding the documents; otherwise the documents are the roots.
 */
public class DocumentList {

    private String name;
    private boolean visible = true;
    private List<Document2> documents = new ArrayList<>();

    public DocumentList(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public boolean isVisible() {
        return visible;
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
    }

    public List<Document2> getDocuments() {
        // Returns the live list, so changes made by the caller change the contents.
        return documents;
    }

    public void setDocuments(List<Document2> documents) {
        // Copies the argument, so later changes to the caller's list do not reach this one; a null
        // argument throws.
        this.documents = new ArrayList<>(documents);
    }

    public void addDocument(Document2 document) {
        documents.add(document);
    }

    public void removeDocument(Document2 document) {
        documents.remove(document);
    }

    public int size() {
        return documents.size();
    }

    /**
     * The document whose id field has the same name and value as the given one (e.g. the id field
     * of a document shown before a reload), or null.
     */
    public Document2 findNode(ComparisonNode id) {
        if (id == null) {
            return null;
        }
        for (Document2 document : documents) {
            // Null documents and documents without an id field are skipped.
            ComparisonNode own = document == null ? null : document.getId();
            // Values are compared with Objects.equals, so two null values match; the first match
            // in list order wins.
            if (own != null && own.getName().equals(id.getName()) && java.util.Objects.equals(own.getValue(), id.getValue())) {
                return document;
            }
        }
        return null;
    }
}
