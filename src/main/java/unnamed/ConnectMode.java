package unnamed;

/**
 * Five modes that ConnectionService.runAction accepts along with a ConnectionInfo.
 */
public enum ConnectMode {

	CONNECT,

	TEST_CONNECTION,

	QUICK_CONNECT,

	DIRECT_CONNECT,

	TEMP_CONNECTION

}
