/*
 * Receives the dotted field paths chosen on the schema page.
 */
package unnamed;

import java.util.List;

/**
 * Receives the fields (dotted paths) chosen on the schema page, for the pages that export them.
 */
public interface FieldSelector {

    void setFields(List<String> fields);
}
