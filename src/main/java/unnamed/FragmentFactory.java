/*
 * Creates query fragments from a query-language object, optionally with a JsonWriterMode.
 */
package unnamed;

public interface FragmentFactory {

    QueryFragment createFragment(Object queryLanguage);

    QueryFragment createFragmentWith(Object queryLanguage, JsonWriterMode mode);
}
