/*
 * Holds a ViewNode collection together with a target name; both fields are final and set once in
 * the constructor.
 */
package unnamed;

class CollectionRef {

    final ViewNode collection;
    final String targetName;

    CollectionRef(final ViewNode collection, final String targetName) {
        this.collection = collection;
        this.targetName = targetName;
    }
}
