package unnamed;

import java.util.List;

/**
 * Supplies an untyped list of servers.
 */
public interface ServerProvider {

	List getServers();

}
