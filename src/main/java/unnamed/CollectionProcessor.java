/*
 * Contract with two operations: one turns a collection into a list, the other consumes a
 * collection of items.
 */
package unnamed;

import java.util.Collection;
import java.util.List;

public interface CollectionProcessor
{
	List transform(Collection source);
    void process (Collection items);
}
