/*
 * Collects usage events in memory as BSON documents holding the event name, the time and details,
 * under a singleton whose mutating methods synchronize on it. send drops the records when the user
 * has opted out; otherwise it logs the version, the licence and all records. The list is cleared
 * in both cases.
 */
package unnamed;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.bson.Document;
import org.pmw.tinylog.Logger;

/**
 * Stand-in for the anonymous usage statistics service: it has no network. It keeps what it is
 * told in memory, and send() only writes it to the log.
 */
public class Telemetry {

	public static final Telemetry INSTANCE = new Telemetry();

	private final List<Document> records = new ArrayList<>();

	private String appVersion;

	private Object licenseType;

	public synchronized void setAppVersion(String appVersion) {
		this.appVersion = appVersion;
	}

	public synchronized void setLicenseType(Object licenseType) {
		this.licenseType = licenseType;
	}

	public synchronized void track(TelemetryEvent event) {
		recordWithDocument(event, new Document());
	}

	public synchronized void recordWithDocument(TelemetryEvent event, Document details) {
		records.add(new Document("event", event.name()).append("time", new Date()).append("details", details));
	}

	/** What a connection attempt looks like in the statistics: its kind, never its addresses or secrets. */
	public Document connectionInfo(ConnectionInfo info, ConnectMode action) {
		// Records only the count of servers and the ssh and ssl flags; a null server list counts
		// as 0.
		return new Document("action", String.valueOf(action))
				.append("servers", info.getServers() == null ? 0 : info.getServers().size())
				.append("ssh", info.isUseSsh())
				.append("ssl", info.isUseSsl());
	}

	public synchronized void send() {
		if (!AppProperties.INSTANCE.isSendAnonymousTelemetryData()) {
			// Opted out: the records are discarded without being logged.
			records.clear();
			return;
		}
		Logger.info("Usage statistics (not sent, no service): version " + appVersion + ", licence " + licenseType
				+ ", " + records.size() + " events: " + records);
		records.clear();
	}
}
