/*
 * An immutable pair of strings read by the Overview tab's two column label providers, one per
 * getter.
 */
package unnamed;

/** One property/value line of a comparison's Overview tab. */
public class OverviewRow {

    private final String property;
    private final String value;

    public OverviewRow(String property, String value) {
        this.property = property;
        this.value = value;
    }

    public String getProperty() {
        return property;
    }

    public String getValue() {
        return value;
    }
}
