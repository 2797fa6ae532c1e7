/*
 * Event kinds that Telemetry records by their name().
 */
package unnamed;

/** The usage events the program records. */
public enum TelemetryEvent {
	CONNECT, OPEN_CONNECTION_FROM_CONNECTION_MANAGER_LIST
}
