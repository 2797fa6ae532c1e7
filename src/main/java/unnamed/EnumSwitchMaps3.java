/*
 * Builds six int arrays, each indexed by ordinal() of one enum. The constants listed get case
 * numbers counting up from 1; any constant not listed keeps the array default of 0. All tables are
 * filled once, during class initialization, and code that switches over these enums only reads
 * them afterwards.
 */
package unnamed;

import com.mongodb.connection.ClusterType;
import com.mongodb.connection.ServerConnectionState;
import com.mongodb.connection.ServerType;

// Ordinal lookup tables for switches over enums
class EnumSwitchMaps3 {

	/**
	 * The table named for CertificateTrustMode is sized and indexed by RootCaSource, and the one
	 * named for ReadPreferenceMode by ReadPreference2.
	 */
	static final int[] $SwitchMap$unnamed$ReadPreferenceMode;
	static final int[] $SwitchMap$unnamed$CertificateTrustMode;
	static final int[] $SwitchMap$unnamed$AuthMechanism;
	static final int[] $SwitchMap$com$mongodb$connection$ClusterType;
	static final int[] $SwitchMap$com$mongodb$connection$ServerType;
	/**
	 * This array is created in its declaration, so it exists before the static block below writes
	 * its two entries.
	 */
	static final int[] $SwitchMap$com$mongodb$connection$ServerConnectionState = new int[ServerConnectionState.values().length];

	static {
		// NoSuchFieldError is raised when the enum loaded at run time lacks the named constant.
		// Each store has its own try, so a missing constant leaves only its slot at 0 and the
		// remaining entries are still written.
		try {
			// Example: CONNECTED gets 1 and CONNECTING gets 2, so table[state.ordinal()] yields 1
			// or 2 for those states and 0 for any other state.
			$SwitchMap$com$mongodb$connection$ServerConnectionState[ServerConnectionState.CONNECTED.ordinal()] = 1;
		} catch (NoSuchFieldError e) {}
		try {
			$SwitchMap$com$mongodb$connection$ServerConnectionState[ServerConnectionState.CONNECTING.ordinal()] = 2;
		} catch (NoSuchFieldError e) {}
		// Each array is sized from values().length, so every ordinal of that enum is a valid
		// index. Here eight ServerType constants get 1 through 8.
		$SwitchMap$com$mongodb$connection$ServerType = new int[ServerType.values().length];
		try {
			$SwitchMap$com$mongodb$connection$ServerType[ServerType.STANDALONE.ordinal()] = 1;
		} catch (NoSuchFieldError e) {}
		try {
			$SwitchMap$com$mongodb$connection$ServerType[ServerType.REPLICA_SET_PRIMARY.ordinal()] = 2;
		} catch (NoSuchFieldError e) {}
		try {
			$SwitchMap$com$mongodb$connection$ServerType[ServerType.REPLICA_SET_SECONDARY.ordinal()] = 3;
		} catch (NoSuchFieldError e) {}
		try {
			$SwitchMap$com$mongodb$connection$ServerType[ServerType.REPLICA_SET_ARBITER.ordinal()] = 4;
		} catch (NoSuchFieldError e) {}
		try {
			$SwitchMap$com$mongodb$connection$ServerType[ServerType.REPLICA_SET_GHOST.ordinal()] = 5;
		} catch (NoSuchFieldError e) {}
		try {
			$SwitchMap$com$mongodb$connection$ServerType[ServerType.SHARD_ROUTER.ordinal()] = 6;
		} catch (NoSuchFieldError e) {}
		try {
			$SwitchMap$com$mongodb$connection$ServerType[ServerType.REPLICA_SET_OTHER.ordinal()] = 7;
		} catch (NoSuchFieldError e) {}
		try {
			$SwitchMap$com$mongodb$connection$ServerType[ServerType.UNKNOWN.ordinal()] = 8;
		} catch (NoSuchFieldError e) {}
		// Three ClusterType constants are numbered 1 to 3; other cluster types read as 0.
		$SwitchMap$com$mongodb$connection$ClusterType = new int[ClusterType.values().length];
		try {
			$SwitchMap$com$mongodb$connection$ClusterType[ClusterType.REPLICA_SET.ordinal()] = 1;
		} catch (NoSuchFieldError e) {}
		try {
			$SwitchMap$com$mongodb$connection$ClusterType[ClusterType.SHARDED.ordinal()] = 2;
		} catch (NoSuchFieldError e) {}
		try {
			$SwitchMap$com$mongodb$connection$ClusterType[ClusterType.STANDALONE.ordinal()] = 3;
		} catch (NoSuchFieldError e) {}
		// Five AuthMechanism constants get 1 to 5, in the order written here.
		$SwitchMap$unnamed$AuthMechanism = new int[AuthMechanism.values().length];
		try {
			$SwitchMap$unnamed$AuthMechanism[AuthMechanism.KERBEROS.ordinal()] = 1;
		} catch (NoSuchFieldError e) {}
		try {
			$SwitchMap$unnamed$AuthMechanism[AuthMechanism.LDAP.ordinal()] = 2;
		} catch (NoSuchFieldError e) {}
		try {
			$SwitchMap$unnamed$AuthMechanism[AuthMechanism.X509.ordinal()] = 3;
		} catch (NoSuchFieldError e) {}
		try {
			$SwitchMap$unnamed$AuthMechanism[AuthMechanism.NORMAL.ordinal()] = 4;
		} catch (NoSuchFieldError e) {}
		try {
			$SwitchMap$unnamed$AuthMechanism[AuthMechanism.NONE.ordinal()] = 5;
		} catch (NoSuchFieldError e) {}
		$SwitchMap$unnamed$CertificateTrustMode = new int[RootCaSource.values().length];
		try {
			$SwitchMap$unnamed$CertificateTrustMode[RootCaSource.FROM_FILE.ordinal()] = 1;
		} catch (NoSuchFieldError e) {}
		try {
			$SwitchMap$unnamed$CertificateTrustMode[RootCaSource.FROM_OS.ordinal()] = 2;
		} catch (NoSuchFieldError e) {}
		try {
			$SwitchMap$unnamed$CertificateTrustMode[RootCaSource.ACCEPT_ANY.ordinal()] = 3;
		} catch (NoSuchFieldError e) {}
		// Numbers follow the order written here, not ordinal order: PRIMARY is written last and
		// gets 5 wherever it sits in ReadPreference2.
		$SwitchMap$unnamed$ReadPreferenceMode = new int[ReadPreference2.values().length];
		try {
			$SwitchMap$unnamed$ReadPreferenceMode[ReadPreference2.PRIMARY_PREFERRED.ordinal()] = 1;
		} catch (NoSuchFieldError e) {}
		try {
			$SwitchMap$unnamed$ReadPreferenceMode[ReadPreference2.SECONDARY.ordinal()] = 2;
		} catch (NoSuchFieldError e) {}
		try {
			$SwitchMap$unnamed$ReadPreferenceMode[ReadPreference2.SECONDARY_PREFERRED.ordinal()] = 3;
		} catch (NoSuchFieldError e) {}
		try {
			$SwitchMap$unnamed$ReadPreferenceMode[ReadPreference2.NEAREST.ordinal()] = 4;
		} catch (NoSuchFieldError e) {}
		try {
			$SwitchMap$unnamed$ReadPreferenceMode[ReadPreference2.PRIMARY.ordinal()] = 5;
		} catch (NoSuchFieldError e) {}
	}

}
