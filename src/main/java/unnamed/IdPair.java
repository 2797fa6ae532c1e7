/*
 * Pairs a left and a right MongoDB document, either of which may be null, and reports which sides
 * are present and what their _id values are.
 */
package unnamed;

import com.mongodb.DBObject;

public class IdPair {

    private final DBObject left;
    private final DBObject right;

    public IdPair(final DBObject left, final DBObject right) {
        this.left = left;
        this.right = right;
    }

    public DBObject getLeft() {
        return left;
    }

    public DBObject getRight() {
        return right;
    }

    /**
     * The three predicates exclude each other; when both sides are null all three return false.
     */
    public boolean hasBoth() {
        return left != null && right != null;
    }

    public boolean hasLeftOnly() {
        return left != null && right == null;
    }

    public boolean hasRightOnly() {
        return left == null && right != null;
    }

    /**
     * Returns null both when the left document is absent and when it holds no _id.
     */
    public Object getLeftId() {
        if (left == null) {
            return null;
        }
        return left.get("_id");
    }

    public Object getRightId() {
        if (right == null) {
            return null;
        }
        return right.get("_id");
    }

}
