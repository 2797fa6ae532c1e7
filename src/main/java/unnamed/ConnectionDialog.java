/*
 * Edits one connection profile in a modal SWT/JFace dialog with five tabs: server, authentication,
 * SSL, SSH tunnel and advanced settings. Settings move in a fixed cycle. populateFields copies a
 * ConnectionInfo into plain fields, and updateWidgets pushes those fields into the controls.
 * readWidgets pulls the controls back into the fields and rejects bad port or idle-time input, and
 * buildConnection packs the fields into a new ConnectionInfo. Helpers such as onAuthModeChanged,
 * setSslEnabled and setSshEnabled keep dependent controls enabled, visible or selected in step,
 * both from updateWidgets and from listeners. The SSH credential rows are disposed and rebuilt
 * whenever the SSH auth mode changes. Certificate subjects are read on a background thread and
 * posted back to the UI thread.
 */
package unnamed;

import com.google.common.base.Strings;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.nio.file.StandardOpenOption;
import java.security.cert.Certificate;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.stream.Collectors;

import lombok.SneakyThrows;

import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.viewers.ArrayContentProvider;
import org.eclipse.jface.viewers.ListViewer;
import org.eclipse.jface.viewers.ViewerSorter;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StackLayout;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Link;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.TabFolder;
import org.eclipse.swt.widgets.TabItem;
import org.eclipse.swt.widgets.Text;
import org.eclipse.swt.widgets.ToolBar;
import org.eclipse.swt.widgets.ToolItem;
import org.pmw.tinylog.Logger;

/**
 * Every setting lives twice, once in a widget and once in a plain field, and buildConnection reads
 * only the fields. A new setting therefore needs handling in populateFields, updateWidgets,
 * readWidgets and buildConnection, or it will be lost on one leg of the cycle.
 */
public class ConnectionDialog extends BaseDialog {
	private static String infoIconPath = "/t3/utils/fi/16x16/information-3t.png";
	static String eyeIconPath = "/t3/utils/fc/connman/16x16/eye.png";
	static String eyeBlockedIconPath = "/t3/utils/fc/connman/16x16/eye-blocked_tn.png";
	private static String folderIconPath = "/t3/utils/fc/16x16/folder_explore.png";

	private final char nullChar = '\0';
	/**
	 * Chosen once in the constructor and applied to each secret field: the Kerberos, LDAP and
	 * basic passwords, the SSH password and passphrase, and the client certificate passphrase.
	 */
	final char echoChar;
	/**
	 * Used by importUri to parse a URI into a ConnectionInfo, and by cancelPressed to check for
	 * and cancel running connect tasks.
	 */
	protected final ConnectionService connectionManager;

	// Widgets
	TabFolder tabFolder;

	// server track
	private TabItem serverTab;
	private Text nameText;
	/**
	 * Starts as black and is shown as the background of colorToolBar; the color menu reads the
	 * current value back through the supplier passed in createDialogArea.
	 */
	private Color connectionColor = ColorFactory.getColor(0, 0, 0);
	private ToolBar colorToolBar;
	private String connectionName;
	Combo connectionTypeCombo;
	Composite typeStackHost;
	Composite directPanel;
	Composite replicaPanel;
	Text hostText;
	Text portText;
	/**
	 * Its input is the servers list object itself, so adding to or sorting that list shows up
	 * after a refresh without calling setInput again.
	 */
	ListViewer membersViewer;
	private Button addMemberButton;
	private Button removeMemberButton;
	private Button discoverButton;
	private Combo readPrefCombo;

	/**
	 * Only DIRECT and MULTI are acted on; any other value falls into default branches, where
	 * buildConnection sets no server and updateWidgets selects combo index 0.
	 */
	private ServerType2 connectionType;
	private String host = "";
	/**
	 * Boxed so that updateWidgets can print it with string concatenation and readWidgets can
	 * assign the parsed int directly.
	 */
	private Integer port = 27017;
	/**
	 * Raw list whose elements are ConnectOptions, as populateFields casts them; Collections.sort
	 * is applied after every change, so the elements must be mutually comparable.
	 */
	List servers = new ArrayList(); // List<ConnectionServer>
	private ReadPreference2 readPreference = ReadPreference2.DEFAULT;

	// authentication track
	TabItem authTab;
	Combo authModeCombo;
	Composite databasesPanel;
	Composite authStack;
	Composite noAuthPanel;
	Composite basicAuthPanel;
	Composite ldapAuthPanel;
	Composite kerberosAuthPanel;
	Composite x509AuthPanel;
	Text authDbText;
	private Text basicUserText;
	Text basicPasswordText;
	private Text ldapUserText;
	Text ldapPasswordText;
	Text kerberosUserText;
	Text kerberosPasswordText;
	Button overrideSettingsButton;
	ToolBar kerberosToolBar;
	private Label serviceNameLabel;
	private Label realmLabel;
	private Label kdcLabel;
	private Text serviceNameText;
	private Text realmText;
	private Text kdcText;
	private Label databasesLabel;
	Button manualDbsButton;
	private Text databasesText;
	private Label databasesHintLabel;

	/**
	 * Mirrors the auth mode combo; readWidgets maps combo indexes 0 to 4 onto NONE, NORMAL, X509,
	 * KERBEROS and LDAP in that order.
	 */
	private AuthMechanism authMode = AuthMechanism.getDefault();
	private String authDatabase;
	private String userName;
	/**
	 * Secret arrays start empty rather than null, so the length checks in buildConnection and the
	 * Arrays.fill calls in clearPasswords work before anything is loaded.
	 */
	private char[] password = new char[0];
	/**
	 * updateWidgets reads its length and joins it for display, so populateFields must leave it
	 * non-null.
	 */
	private String[] visibleDatabases;
	private String serviceName;
	private String realm;
	private String kdc;

	// ssl track
	TabItem sslTab;
	/**
	 * Stays empty unless SSL is on and the root CA source is a file, because readWidgets resets it
	 * before filling it.
	 */
	String sslCaFile;
	private boolean clientCertEnabled;
	private String clientCertFile;
	private boolean clientCertPassphraseEnabled;
	private char[] clientCertPassphrase = new char[0];
	private boolean allowInvalidHostnames = false;

	// ssh track
	private TabItem sshTab;
	Button sshTunnelButton;
	private Text sshHostText;
	private Text sshPortText;
	private Text sshUserText;
	Text sshPasswordText;
	private Combo sshAuthCombo;
	Text sshKeyPathText;
	Text sshPassphraseText;
	Button sshNoPassphraseButton;
	ToolBar sshPasswordToolBar;
	ToolBar sshKeyToolBar;
	ToolBar sshPassphraseToolBar;
	private Label sshPasswordLabel;
	private Label sshKeyLabel;
	private Label sshPassphraseLabel;
	private Label sshKeyHintLabel;
	private Composite sshPasswordPanel;
	private Composite sshKeyPanel;
	private Composite sshPassphrasePanel;

	private boolean sshEnabled;
	private String sshHost;
	private int sshPort;
	private String sshUser;
	private CredentialType sshAuthMode;
	/**
	 * Caches the SSH password so its value survives when the password row is disposed and rebuilt
	 * by a change of SSH auth mode.
	 */
	private char[] sshPassword = new char[0];
	private String sshKeyPath;
	/**
	 * Cached like sshPassword; clearSshAuthWidgets saves the passphrase text here before the
	 * passphrase row is disposed.
	 */
	private char[] sshPassphrase = new char[0];
	private boolean sshKeyHasPassphrase;

	// advanced
	private TabItem advancedTab;

	private Composite sslPanel;
	private Link sslInfoLink;
	Button useSslButton;
	private Button acceptAnyCertButton;
	private Button osCertButton;
	Button rootCaFileButton;
	private Button allowInvalidHostnamesButton;
	Text rootCaPathText;

	ToolItem rootCaBrowseItem;
	Button clientCertButton;
	Text clientCertPathText;
	ToolBar clientCertToolBar;
	Text clientCertPassphraseText;
	ToolBar clientCertPassToolBar;
	Button clientCertNoPassButton;

	private boolean sslEnabled;
	private RootCaSource x509Source;
	private Text idleTimeText;
	/**
	 * Idle time in milliseconds; readWidgets accepts zero and rejects negative values.
	 */
	private int maxIdleTime;

	private Button testConnectionButton;

	/**
	 * The dialog blocks the caller on open and is resizable and application-modal.
	 */
	public ConnectionDialog(Shell parentShell, ConnectionService connectionService) {
		super(parentShell);
		this.setBlockOnOpen(true);
		setShellStyle(SWT.RESIZE | SWT.CLOSE | SWT.TITLE | SWT.APPLICATION_MODAL);
		this.connectionManager = connectionService;
		// OS X and Windows get a bullet symbol
		if (Platform.isMac() || Platform.isWindows()) {
			echoChar = '\u25CF';
		} else {
			echoChar = '*';
		}
	}

	@Override
	protected void configureShell(Shell shell) {
		super.configureShell(shell);
	}

	/**
	 * Rejects a profile needing external authentication when EditionState.isEnterprise() is false,
	 * and does so before any field changes, so a failed call leaves the previous state intact.
	 * Only the fields are filled here; the widgets follow when updateWidgets runs.
	 */
	protected void openConnection(ConnectionInfo info) {
		if (info.isExternalAuthentication() && !EditionState.isEnterprise()) {
			throw new IllegalArgumentException("The connection you are trying to open requires Enterprise Edition features. "
					+ "Those features are not available in this edition.");
		}

		Logger.debug("ConnectionDialog opens: " + info.toDebugString());
		populateFields(info);
	}

	/**
	 * Overwrites the four secret arrays in place with spaces. The array lengths stay the same, so
	 * the arrays keep their size and only their contents are wiped.
	 */
	public void clearPasswords() {
		Arrays.fill(this.password, ' ');
		Arrays.fill(this.sshPassword, ' ');
		Arrays.fill(this.sshPassphrase, ' ');
		Arrays.fill(this.clientCertPassphrase, ' ');
	}

	/**
	 * Builds the result only from the fields, never from the widgets, so readWidgets must run
	 * first, as okPressed does. Example: DIRECT with host "db1" and port 27018 yields a single
	 * ConnectOptions. MULTI passes the servers list and the read preference, and leaves host and
	 * port unused.
	 */
	public ConnectionInfo buildConnection() {
		final ConnectionInfo info = new ConnectionInfo();
		info.name = connectionName;
		info.setConnectionMode(connectionType);

		switch (connectionType) {
		case DIRECT:
			info.setServer(new ConnectOptions(host, port));
			break;
		case MULTI:
			info.setServers(servers);
			info.setReadPreference(readPreference);
			break;
		default:
			break;
		}

		info.setAuthenticationMode(authMode);
		info.authDatabase = authDatabase;
		info.userName = userName;

		info.kerberosRealm = realm;
		info.kerberosKdc = kdc;
		info.kerberosServiceName = serviceName;
		info.clientCertPath = clientCertFile;
		info.rootCaCertPath = sslCaFile;
		info.useClientCertPassword = clientCertPassphraseEnabled;
		info.visibleDatabases = visibleDatabases;

		info.setUseSsh(sshEnabled);
		info.setSshUserName(sshUser);
		info.setSshPort(sshPort);
		info.setSshAddress(sshHost);
		info.setSshAuthMode(sshAuthMode);
		info.setSshPrivateKeyPath(sshKeyPath);
		info.setUseSshKeyPassword(sshKeyHasPassphrase);
		info.setUseSsl(sslEnabled);
		info.setCertPreference(x509Source);
		info.setRootCaCertPath(sslCaFile);

		info.allowInvalidHostName = this.allowInvalidHostnames;

		// Example: if only the SSH password "abc" is set, its length is 3, so the flag is true and
		// true is passed to all four setters, including those given empty arrays.
		final boolean hasSecrets =
				(password.length > 0) || (sshPassword.length > 0) || (sshPassphrase.length > 0) || (clientCertPassphrase.length > 0);
		info.setPassword(password, hasSecrets);
		info.setSshPassword(sshPassword, hasSecrets);
		info.setSshKeyPassword(sshPassphrase, hasSecrets);
		info.setClientCertPassword(clientCertPassphrase, hasSecrets);

		// The timeout and color are copied last; the color goes into the info's color store rather
		// than a plain field.
		info.setTimeout(this.maxIdleTime);
		info.getColorStore().setColor(this.connectionColor);

		Logger.debug("ConnectionDialog returns: " + info.toDebugString());
		return info;
	}

	/**
	 * Pushes every field into the controls. A null connectionType, authMode or sshAuthMode fails
	 * its switch with a NullPointerException, and null strings fail Text.setText, so
	 * populateFields must have run first.
	 */
	private void updateWidgets() {
		nameText.setText(connectionName);
		// Combo index 0 is "Direct Connection" and 1 is "Replica Set or Sharded Cluster", as set
		// in buildServerTab.
		switch (connectionType) {
		case MULTI:
			connectionTypeCombo.select(1);
			break;
		default:
			connectionTypeCombo.select(0);
			break;
		}
		// Programmatic select sends no selection event, so the stack has to be switched here.
		// switchTypePanel compares against the stored "currentIndex" and swaps panels only when
		// the index really changed.
		switchTypePanel();
		hostText.setText(host);
		portText.setText(port + "");

		// Set again because populateFields replaces the servers list with a new object, which the
		// viewer would otherwise not see.
		membersViewer.setInput(servers);
		membersViewer.refresh(true);
		// Selects by the enum's declaration order, which must match the NAMES order the items were
		// built from. If readPreference is not among the values, indexOf gives -1, which
		// Combo.select ignores.
		readPrefCombo.select(Arrays.asList(ReadPreference2.values()).indexOf(readPreference));

		// The KERBEROS and LDAP items exist only in the five-item list built when
		// EditionState.isEnterprise() is true. With the three-item list, those modes fall back to
		// None and log an error.
		switch (authMode) {
		case NONE:
			authModeCombo.select(0);
			break;
		case NORMAL:
			authModeCombo.select(1);
			break;
		case X509:
			authModeCombo.select(2);
			break;
		case KERBEROS:
			if (authModeCombo.getItemCount() > 3) {
				authModeCombo.select(3);
			} else {
				Logger.error("Attempted to select KERBEROS but the option was not available in the dialog.");
				authModeCombo.select(0);
			}
			break;
		case LDAP:
			if (authModeCombo.getItemCount() > 4) {
				authModeCombo.select(4);
			} else {
				Logger.error("Attempted to select LDAP but the option was not available in the dialog.");
				authModeCombo.select(0);
			}
			break;
		default:
			break;
		}
		// Selecting items in code fires no listener, so this call swaps the auth panel, copies
		// credentials between panels and adjusts the SSL and databases controls.
		onAuthModeChanged();
		authDbText.setText(authDatabase);

		// The same user name and password go into all three credential panels, so whichever mode
		// the user switches to already shows them.
		basicUserText.setText(userName);
		basicPasswordText.setTextChars(password);
		ldapUserText.setText(userName);
		ldapPasswordText.setTextChars(password);
		kerberosUserText.setText(userName);
		kerberosPasswordText.setTextChars(password);
		// the override fields stay hidden while only the default service name is set
		boolean showKerberos =
				Strings.isNullOrEmpty(realm) && Strings.isNullOrEmpty(kdc)
						&& ((!Strings.isNullOrEmpty(serviceName) && serviceName.equals(ConnectionInfo.defaultKerberosServiceName())));
		// Example: realm "", kdc "" and the default service name leave the checkbox off and the
		// fields hidden. Any realm value, such as "EXAMPLE", turns the checkbox on and shows the
		// fields.
		if (showKerberos) {
			overrideSettingsButton.setSelection(false);
			setKerberosFieldsVisible(false);
		} else {
			overrideSettingsButton.setSelection(true);
			setKerberosFieldsVisible(true);
		}
		// Text.setText rejects null, so populateFields must supply non-null KDC, realm and service
		// name strings.
		kdcText.setText(kdc);
		realmText.setText(realm);
		serviceNameText.setText(serviceName);

		// For the client certificate, userName serves as the displayed subject. When it is empty
		// and a path is set, setCertificateText starts a background read of the subject from the
		// file.
		setCertificateText(clientCertPathText, clientCertFile, userName);
		setCertPath(rootCaPathText, sslCaFile);

		// The no-passphrase box is set before setClientCertPassphraseEnabled, and the passphrase
		// text is set afterwards, because disabling the passphrase clears that text.
		clientCertNoPassButton.setSelection(!clientCertPassphraseEnabled);
		setClientCertPassphraseEnabled(clientCertPassphraseEnabled);
		clientCertPassphraseText.setTextChars(clientCertPassphrase);
		setClientCertEnabled(clientCertEnabled);

		// visible databases
		databasesText.setText(ConnectionInfo.joinOptions(visibleDatabases));
		// The manual-databases box is checked exactly when at least one database name is stored.
		manualDbsButton.setSelection(visibleDatabases.length > 0);

		// the databases panel is hidden when no authentication is used
		if (!this.authMode.equals(AuthMechanism.NONE)) {
			setDatabasesPanelVisible(true);
		} else {
			setDatabasesPanelVisible(false);
		}

		// SSH
		sshTunnelButton.setSelection(sshEnabled);
		sshHostText.setText(sshHost);
		sshPortText.setText(sshPort + "");
		sshUserText.setText(sshUser);

		// There is no default branch, so a null sshAuthMode throws before the rows are touched.
		switch (sshAuthMode) {
		case PASSWORD:
			sshAuthCombo.select(0);
			break;
		case PRIVATE_KEY:
			sshAuthCombo.select(1);
			break;
		}
		// If the combo index differs from the stored "prevSelection", the matching credential rows
		// are rebuilt. Otherwise the cached password, key path and passphrase are written into the
		// rows that already exist.
		onSshAuthChanged();
		// Runs after onSshAuthChanged so that any rebuilt rows also receive the tunnel's enabled
		// state.
		setSshEnabled(sshEnabled);

		// SSL
		useSslButton.setSelection(sslEnabled);

		// These selections must be in place before setSslEnabled, which reads clientCertButton and
		// useSslButton to decide what to enable.
		clientCertButton.setSelection(clientCertEnabled);
		allowInvalidHostnamesButton.setSelection(allowInvalidHostnames);
		setSslEnabled(sslEnabled);
		// Applied after setSslEnabled, so its enable state for the root CA browse item and path
		// field is the one that remains.
		applyX509Source(x509Source);

		// TIMEOUT
		idleTimeText.setText(Integer.toString(maxIdleTime));
	}

	/**
	 * Passes no subject, so a non-empty root CA path always leads to the subject being read from
	 * the file.
	 */
	private void setCertPath(Text text, String path) {
		setCertificateText(text, path, null);
	}

	/**
	 * readWidgets reads the stored "path" and "subject" data, not the displayed text, so these two
	 * data entries are the real values. With an empty path, only the stored path and tooltip are
	 * reset; the visible text and stored subject are not touched here.
	 */
	final void setCertificateText(Text text, String path, String subject) {
		if (null == path) {
			path = "";
		}

		text.setData("path", path);
		text.setToolTipText(path);

		if (Strings.isNullOrEmpty(path)) {
			return;
		}

		// only update the subject if path isn't empty
		if (!Strings.isNullOrEmpty(subject)) {
			text.setData("subject", subject);
			text.setText(subject);
			return;
		}

		// Example: for the path "/certs/client.pem", the field shows 'Extracting X.509 user name
		// from "client.pem"...' until the background thread posts its result.
		text.setText(String.format("Extracting X.509 user name from \"%s\"...", Paths.get(path).getFileName().toString()));
		extractSubject(path, text);
	}

	/**
	 * Reads the X.509 subject from a certificate file. The file I/O runs off the UI thread, and
	 * only the final widget update is posted back to it.
	 */
	private void extractSubject(final String path, final Text text) {
		if (Strings.isNullOrEmpty(path)) {
			// Even this short path goes through asyncExec, so the text change always happens on
			// the UI thread.
			Display.getDefault().asyncExec(() -> {
				text.setText("");
				text.setData("subject", "");
			});

			return;
		}

		final NamedDaemonThread t = new NamedDaemonThread(() -> {
			// read the certificate in a separate thread and notify the UI
			// when done
			String foundSubject = null;
			String foundError = "";
			// Catches Throwable, so an unreadable file, a parse failure or a wrong certificate
			// type all end as an error message, with foundSubject left null.
			try {
				final CertificateFactory certFactory = CertificateFactory.getInstance("X509");
				final Certificate cert = certFactory.generateCertificate(Files.newInputStream(Paths.get(path), StandardOpenOption.READ));
				foundSubject = PemUtils.getSubjectName((X509Certificate) cert);
			} catch (final Throwable e) {
				Logger.error(e, "Failed to extract certificate information");
				foundError =
						String.format("Failed to extract the subject from the certificate file (%s)", e.getMessage());
			}

			// Copied into final locals because the lambda below can only capture effectively final
			// variables, and the two above are assigned in more than one place.
			final String newSubject = foundSubject;
			final String newError = foundError;
			// SWT widgets may only be touched on the UI thread, hence asyncExec. The dialog may
			// have closed while the file was being read, so a disposed text is skipped.
			Display.getDefault().asyncExec(() -> {
				if ((text == null) || text.isDisposed()) {
					return;
				}

				// On failure the error message replaces the text, but the earlier "subject" data
				// stays, so readWidgets still picks up the previous subject for X.509.
				if (null == newSubject) {
					text.setText(newError);
					return;
				}

				text.setData("subject", newSubject);
				text.setText(newSubject);
			});
		}, "ConnectionDialog::updateSubjectInformation");
		t.start();
	}

	/**
	 * Always stores the color. The toolbar background is updated only when WidgetUtils.isDisposed
	 * reports the toolbar as usable, so the field can be set before or after the widgets exist.
	 */
	public void setConnectionColor(Color color) {
		this.connectionColor = color;

		if (WidgetUtils.isDisposed(this.colorToolBar)) {
			return;
		}

		this.colorToolBar.setBackground(color);
	}

	/**
	 * Copies a ConnectionInfo into the fields without touching any widget; updateWidgets must
	 * follow for the changes to show.
	 */
	private void populateFields(ConnectionInfo info) {
		connectionName = info.getName();
		connectionType = info.getConnectionMode();
		// Each server is passed through ConnectOptions::copy into a new list and then sorted, so
		// the dialog works on its own list rather than the one held by info.
		servers = info.getServers().stream().map(ConnectOptions::copy).collect(Collectors.toList());
		Collections.sort(servers);
		readPreference = info.getReadPreference();

		// Example: with no servers, the direct-connection fields default to "localhost" and 27017.
		// With servers [b:1, a:2], sorting makes the first one supply host and port.
		if (servers.isEmpty()) {
			host = "localhost";
			port = 27017;
		} else {
			final ConnectOptions first = (ConnectOptions) servers.get(0);
			host = first.getHost();
			port = first.getPort();
		}

		authMode = info.getAuthenticationMode();
		authDatabase = info.getAuthDatabase();
		userName = info.getUserName();
		password = info.getPassword();
		kdc = info.getKerberosKdc();
		realm = info.getKerberosRealm();
		serviceName = info.getKerberosServiceName();
		visibleDatabases = info.getVisibleDatabases();

		sshHost = info.getSshAddress();
		sshPort = info.getSshPort();
		sshUser = info.getSshUserName();
		sshAuthMode = info.getSshAuthMode();
		sshPassword = info.getSshPassword();
		sshKeyPath = info.getSshPrivateKeyPath();
		sshPassphrase = info.getSshKeyPassword();
		sshKeyHasPassphrase = info.isUseSshKeyPassword();
		sshEnabled = info.isUseSsh();

		sslEnabled = info.isUseSsl();
		x509Source = info.getCertPreference();
		// When SSL is off, both certificate paths and the passphrase flag are cleared, regardless
		// of what info holds.
		sslCaFile = sslEnabled ? info.getRootCaCertPath() : "";
		clientCertFile = sslEnabled ? info.getClientCertPath() : "";
		allowInvalidHostnames = info.isSslInvalidHostNameAllowed();
		// The client certificate counts as enabled exactly when a path survived the SSL check
		// above.
		clientCertEnabled = !Strings.isNullOrEmpty(clientCertFile);
		clientCertPassphraseEnabled = sslEnabled ? info.isUseClientCertPassword() : false;
		clientCertPassphrase = clientCertPassphraseEnabled ? info.getClientCertPassword() : new char[0];

		maxIdleTime = info.getTimeout();

		setConnectionColor(info.getColorStore().getColor());
	}

	/**
	 * SneakyThrows lets this method throw the checked Exception below without declaring it;
	 * okPressed catches it and shows the message, leaving the dialog open.
	 */
	@SneakyThrows
	protected void readWidgets() {
		// server
		connectionName = nameText.getText().trim();
		// Any index other than 0 or 1, such as -1 with nothing selected, leaves connectionType as
		// it was.
		switch (connectionTypeCombo.getSelectionIndex()) {
		case 0:
			connectionType = ServerType2.DIRECT;
			break;
		case 1:
			connectionType = ServerType2.MULTI;
			break;
		default:
			break;
		}

		// Only DIRECT reads host and port. MULTI relies on the servers list that the member
		// buttons have already edited.
		if (ServerType2.DIRECT.equals(connectionType)) {
			host = hostText.getText().trim();

			try {
				// Example: "0" or "-5" fails the range check and "abc" fails parsing. Both are
				// wrapped as "Invalid server port number", and showError appends the cause, giving
				// a message such as For input string: "abc".
				this.port = Integer.parseInt(portText.getText().trim());
				if (this.port <= 0) {
					throw new NumberFormatException("Must be greater than zero");
				}
			} catch (final NumberFormatException e) {
				throw new Exception("Invalid server port number", e);
			}
		} else if (ServerType2.MULTI.equals(this.connectionType)) {
			// already through the server list
		}

		// The combo index is mapped back through ReadPreference2.NAMES, which is the list the
		// items were built from, so the two must keep the same order.
		this.readPreference = ReadPreference2.parse(ReadPreference2.NAMES.get(this.readPrefCombo.getSelectionIndex()));

		// These are reset before the switch so that only the selected mode's user name, database
		// and password survive; for None, all three stay empty.
		this.userName = "";
		this.authDatabase = "";
		this.password = new char[0];
		// The Kerberos override values are read whatever the mode and even while hidden, so they
		// are stored for non-Kerberos profiles as well.
		this.realm = realmText.getText().trim();
		this.kdc = kdcText.getText().trim();
		this.serviceName = serviceNameText.getText().trim();

		// authentication
		switch (authModeCombo.getSelectionIndex()) {
		case 0:
			this.authMode = AuthMechanism.NONE;
			break;
		case 1:
			this.authMode = AuthMechanism.NORMAL;
			this.authDatabase = authDbText.getText().trim();
			this.userName = basicUserText.getText().trim();
			this.password = this.basicPasswordText.getTextChars();
			break;
		case 2:
			this.authMode = AuthMechanism.X509;
			// The X.509 user name comes from the stored subject. If no subject was ever stored,
			// the user name stays empty.
			Object data = this.clientCertPathText.getData("subject");
			if (null != data) {
				this.userName = ((String) data).trim();
			}
			break;
		case 3:
			this.authMode = AuthMechanism.KERBEROS;
			this.userName = kerberosUserText.getText().trim();
			this.password = this.kerberosPasswordText.getTextChars();
			break;
		case 4:
			this.authMode = AuthMechanism.LDAP;
			this.userName = ldapUserText.getText().trim();
			this.password = this.ldapPasswordText.getTextChars();
			break;
		default:
			break;
		}

		// When unchecked, any typed database names are dropped and an empty array is stored.
		if (this.manualDbsButton.getSelection()) {
			this.visibleDatabases = ConnectionInfo.splitOptions(this.databasesText.getText());
		} else {
			this.visibleDatabases = new String[0];
		}

		// advanced
		this.sslEnabled = useSslButton.getSelection();
		this.x509Source = currentX509Source();
		// Each flag depends on the one before it: the client certificate needs SSL, and the
		// passphrase needs the client certificate with the no-passphrase box unchecked.
		this.clientCertEnabled = this.sslEnabled && this.clientCertButton.getSelection();
		this.clientCertPassphraseEnabled = this.clientCertEnabled && !this.clientCertNoPassButton.getSelection();
		this.allowInvalidHostnames = this.allowInvalidHostnamesButton.getSelection();
		// Cleared first so that a disabled option cannot carry an old path or passphrase into
		// buildConnection.
		this.sslCaFile = "";
		this.clientCertFile = "";
		this.clientCertPassphrase = new char[0];

		// The root CA path is kept only for the file source; the OS and accept-any sources store
		// an empty path.
		if (this.sslEnabled && RootCaSource.FROM_FILE.equals(this.x509Source)) {
			Object data = this.rootCaPathText.getData("path");
			if (null != data) {
				this.sslCaFile = ((String) data).trim();
			}
		}

		if (this.clientCertEnabled) {
			Object data = this.clientCertPathText.getData("path");
			if (null != data) {
				this.clientCertFile = ((String) data).trim();
			}
		}

		if (this.clientCertPassphraseEnabled) {
			this.clientCertPassphrase = this.clientCertPassphraseText.getTextChars();
		}

		// ssh
		this.sshHost = this.sshHostText.getText().trim();

		// The SSH port is parsed and checked even when the tunnel box is unchecked, so an empty or
		// "0" port blocks saving in every case.
		try {
			this.sshPort = Integer.parseInt(this.sshPortText.getText().trim());
			if (this.sshPort <= 0) {
				throw new NumberFormatException("Must be greater than zero");
			}
		} catch (final NumberFormatException e) {
			throw new Exception("Invalid SSH port number", e);
		}

		this.sshUser = this.sshUserText.getText().trim();
		this.sshEnabled = this.sshTunnelButton.getSelection();

		// Index 0 is "Password"; any other index, including -1, is treated as PRIVATE_KEY.
		if (this.sshAuthCombo.getSelectionIndex() == 0) {
			this.sshAuthMode = CredentialType.PASSWORD;
		} else {
			this.sshAuthMode = CredentialType.PRIVATE_KEY;
		}

		switch (this.sshAuthMode) {
		case PASSWORD:
			// The rows of the inactive mode are disposed and their Text fields set to null by
			// clearSshAuthWidgets, hence these checks. The other mode's values keep whatever was
			// cached when its rows were disposed.
			if ((null != this.sshPasswordText) && !this.sshPasswordText.isDisposed()) {
				this.sshPassword = this.sshPasswordText.getTextChars();
			}
			break;
		case PRIVATE_KEY:
			if ((null != this.sshPassphraseText) && !this.sshPassphraseText.isDisposed()) {
				this.sshPassphrase = this.sshPassphraseText.getTextChars();
			}

			if ((null != this.sshKeyPathText) && !this.sshKeyPathText.isDisposed()) {
				this.sshKeyPath = this.sshKeyPathText.getText();
			}

			if ((null != this.sshNoPassphraseButton) && !this.sshNoPassphraseButton.isDisposed()) {
				this.sshKeyHasPassphrase = !this.sshNoPassphraseButton.getSelection();
			}
			break;
		}

		// timeout
		try {
			// Example: "0" is accepted, while "-1" is rejected as "Cannot be negative" and wrapped
			// as "Invalid Max connection idle time".
			this.maxIdleTime = Integer.parseInt(this.idleTimeText.getText().trim());
			if (this.maxIdleTime < 0) {
				throw new NumberFormatException("Cannot be negative");
			}
		} catch (final NumberFormatException e) {
			throw new Exception("Invalid Max connection idle time", e);
		}
	}

	@Override
	protected Control createDialogArea(Composite parent) {
		final Composite panel = (Composite) super.createDialogArea(parent);
		panel.setLayoutData(//
				GridDataBuilder.newBuilderFill()//
						.align(SWT.FILL, SWT.FILL)//
						.grab(true, true)//
						.hint(Platform.isLinux() ? 700 : 550, 550)//
						.create());//

		panel.setLayout(GridLayoutBuilder.newLayout()//
				.margins(10, 10)//
				.spacing(5, 10)//
				.columns(2)//
				.equalWidth(false)//
				.create());//

		// connection name Label
		final Label nameLabel = new Label(panel, SWT.NONE);
		nameLabel.setText("Enter a name for this connection:");
		nameLabel.setLayoutData(GridDataBuilder.newBuilderFill()//
				.span(2, 1)//
				.create());

		// Connection Name
		this.nameText = new Text(panel, SWT.BORDER);
		nameText.setLayoutData(GridDataBuilder.newBuilderFill()//
				.align(SWT.FILL, SWT.CENTER)//
				.grab(true, false)//
				.span(1, 1)//
				.create());

		// add color button
		this.colorToolBar = new ToolBar(panel, SWT.NONE);
		this.colorToolBar.setBackground(this.connectionColor);
		final ToolItem colorItem = new ToolItem(this.colorToolBar, SWT.CASCADE);
		colorItem.setImage(ColorMenus.SWATCH_ICON);
		colorItem.setToolTipText("Set the default color for this connection");

		final Menu colorMenu = new Menu(this.colorToolBar);
		// The first lambda receives the picked color and applies it; the second gives the menu the
		// current color.
		ColorMenus.populateColorMenu(colorMenu, (color) -> {
			Logger.debug("Color selected: " + color);
			this.setConnectionColor(color);
		} , () -> {
			return this.connectionColor;
		});

		// Opens the menu just under the tool item by turning the item's bottom-left corner into
		// display coordinates. Example: bounds x=4, y=0, height=22 give the toolbar point (4, 22).
		final Runnable showColorMenu = () -> {
			final Rectangle selectionBounds = colorItem.getBounds();
			final Point point = new Point(selectionBounds.x, selectionBounds.y + selectionBounds.height);
			final Point location = this.colorToolBar.toDisplay(point);
			colorMenu.setLocation(location.x, location.y);
			colorMenu.setVisible(true);
		};

		this.colorToolBar.setMenu(colorMenu);
		// Setting doit to false cancels the default placement at the pointer, so a right click
		// also opens the menu under the item.
		this.colorToolBar.addMenuDetectListener((e) -> {
			e.doit = false;
			showColorMenu.run();
		});

		colorItem.addSelectionListener(new ColorMenuOpener(this, showColorMenu));

		// Tabs
		this.tabFolder = new TabFolder(panel, SWT.NONE);
		this.tabFolder.setLayoutData(GridDataBuilder.newBuilder()//
				.align(SWT.FILL, SWT.FILL)//
				.grab(true, true)//
				.span(2, 1)//
				.create());//

		// Order matters: buildSshTab ends in setSshEnabled, which calls setSslEnabled on
		// useSslButton, so the SSL tab has to be built before the SSH tab.
		serverTab = new TabItem(tabFolder, SWT.NONE);
		serverTab.setText("Server");
		buildServerTab();

		authTab = new TabItem(tabFolder, SWT.NONE);
		authTab.setText("Authentication");
		buildAuthTab();

		sslTab = new TabItem(tabFolder, SWT.NONE);
		sslTab.setText("SSL");
		buildSslTab();

		sshTab = new TabItem(tabFolder, SWT.NONE);
		sshTab.setText("SSH Tunnel");
		buildSshTab();

		advancedTab = new TabItem(tabFolder, SWT.NONE);
		advancedTab.setText("Advanced");
		buildAdvancedTab();

		tabFolder.setSelection(sslTab);

		panel.pack(true);
		return panel;
	}

	@Override
	public void create() {
		super.create();
		// Whatever tab was selected while building, the first tab, Server, is shown once the
		// dialog exists.
		tabFolder.setSelection(0);
	}

	@Override
	protected void afterCreate() {
		// updateWidgets also sets the viewer input, so this only matters when the servers list
		// object has not changed.
		this.membersViewer.setInput(this.servers);
		// All controls exist at this point, so the stored fields can be pushed into them;
		// openConnection or populateFields must have filled the fields beforehand.
		this.updateWidgets();
	}

	@Override
	protected void createButtonsForButtonBar(Composite parent) {
		parent.setLayoutData(
				GridDataBuilder.newBuilder()//
						.align(SWT.FILL, SWT.CENTER)//
						.grab(true, false)//
						.create());

		// NO_ID keeps the test button from closing the dialog through the standard OK or Cancel
		// handling. Although it asks to be the default button, the Save button created later with
		// the same flag is the one that ends up as default.
		this.testConnectionButton =
				createButton(parent, IDialogConstants.NO_ID, "&Test Connection", true);
		this.testConnectionButton.addSelectionListener(new TestConnectionListener(this));

		// spacer label between the test button and the other buttons
		new Label(parent, SWT.NONE).setLayoutData(
				GridDataBuilder.newBuilder()//
						.align(SWT.FILL, SWT.CENTER)//
						.grab(true, false)//
						.create());

		// the spacer label takes a column of its own
		final GridLayout layout = (GridLayout) parent.getLayout();
		// JFace's createButton adds one column for each button it creates, but not for this plain
		// label, so the column is added here by hand to keep the buttons in a single row.
		++layout.numColumns;
		layout.makeColumnsEqualWidth = false;
		createButton(parent, IDialogConstants.OK_ID, "&Save", true).setToolTipText("CTRL + Enter or Cmd + Enter");
		createButton(parent, IDialogConstants.CANCEL_ID, IDialogConstants.CANCEL_LABEL, false);
	}

	@Override
	protected void cancelPressed() {
		// While connect tasks run, Cancel only stops them, re-enables Save, Test and the member
		// controls, and keeps the dialog open. Otherwise it wipes the secret arrays and closes.
		if (this.connectionManager.hasRunningConnectTasks()) {
			this.connectionManager.cancelConnectTasks();
			this.setOkAndTestEnabled(true);
			this.setServerListEnabled(true);
		} else {
			this.clearPasswords();
			super.cancelPressed();
		}
	}

	@Override
	protected void okPressed() {
		// A failure while reading, such as a bad port, shows an error and returns without closing,
		// so the user can correct the input.
		try {
			readWidgets();
		} catch (final Exception e1) {
			showError(e1);
			return;
		}

		super.okPressed();
	}

	/**
	 * Returns true when the URI was parsed and loaded into both fields and widgets. Any failure,
	 * including the edition check, is logged, shown only if showDlg is set, and returns false
	 * without changing the fields.
	 */
	final boolean importUri(String uri, boolean showDlg) {
		try {
			final ConnectionInfo info = this.connectionManager.parseUri(uri.trim());
			if (info.isExternalAuthentication() && !EditionState.isEnterprise()) {
				throw new Exception(
						"The URI requires features not available in this software edition.\n"
								+ "Please visit http://vendor.example to find out more.");
			}

			// A URI without a name keeps the name currently typed in the dialog.
			if (Strings.isNullOrEmpty(info.getName())) {
				info.setName(this.nameText.getText().trim());
			}

			populateFields(info);
			updateWidgets();

			return true;
		} catch (final Exception e1) {
			Logger.debug(e1, "Failed to import URI {0}", uri);
			if (showDlg) {
				MessageDialog.openInformation(getShell(), "Failed to import the URI",
						"Failed to import the URI.\n" + e1.getMessage());
			}
		}

		return false;
	}

	private void buildServerTab() {
		Composite panel = new Composite(tabFolder, SWT.NONE);
		serverTab.setControl(panel);
		panel.setLayout(GridLayoutBuilder.newLayout()//
				.columns(4)//
				.equalWidth(false)//
				.margins(10, 10)//
				.spacing(10, 5)//
				.padding(0, 0, 10, 0)//
				.create());

		// Connection Type Label
		final Label connectionTypeLabel = new Label(panel, SWT.NONE);
		connectionTypeLabel.setText("Connection Type:");

		// Connection Type combo
		this.connectionTypeCombo = new Combo(panel, SWT.DROP_DOWN | SWT.READ_ONLY);
		this.connectionTypeCombo.setLayoutData(
				GridDataBuilder.newBuilder()//
						.align(SWT.FILL, SWT.CENTER)//
						.grab(true, false)//
						.span(3, 1)//
						.create());

		connectionTypeCombo.setItems(new String[] { "Direct Connection", "Replica Set or Sharded Cluster" });
		connectionTypeCombo.select(0);
		// The initial index is stored as an Integer so that switchTypePanel always finds a value
		// to unbox and compare.
		connectionTypeCombo.setData("currentIndex", this.connectionTypeCombo.getSelectionIndex());
		connectionTypeCombo.addSelectionListener(new ConnectionTypeListener(this));

		// horizontal line
		final Label hRule1 = new Label(panel, SWT.HORIZONTAL | SWT.SEPARATOR);
		hRule1.setLayoutData(GridDataBuilder.newBuilder()//
				.span(4, 1)//
				.grab(true, false)//
				.offset(0, 5)//
				.create());

		// A StackLayout shows one panel at a time: the direct host and port panel or the replica
		// member list. Which one is on top follows the connection type combo.
		typeStackHost = new Composite(panel, SWT.NONE);
		typeStackHost.setLayoutData(GridDataBuilder.newBuilder()//
				.span(4, 1)//
				.offset(0, 5)//
				.grab(true, false)//
				.create());
		StackLayout layout = new StackLayout();
		typeStackHost.setLayout(layout);

		directPanel = buildDirectPanel(typeStackHost);
		replicaPanel = buildReplicaPanel(typeStackHost);
		layout.topControl = directPanel;

		// balancing column
		new Composite(panel, SWT.NONE).setLayoutData(GridDataBuilder.newBuilder()//
				.grab(true, true)//
				.span(4, 1)//
				.indent(0, 0)//
				.create());

		// horizontal line
		final Label hrule2 = new Label(panel, SWT.HORIZONTAL | SWT.SEPARATOR);
		hrule2.setLayoutData(GridDataBuilder.newBuilder()//
				.span(4, 1)//
				.grab(true, false)//
				.offset(0, 0)//
				.create());

		// new panel with two columns (link to fromUri and toUri)
		final Composite linksPanel = new Composite(panel, SWT.NONE);
		linksPanel.setLayoutData(GridDataBuilder.newBuilder()//
				.span(4, 1)//
				.offset(0, 5)//
				.grab(true, false)//
				.create());

		linksPanel.setLayout(GridLayoutBuilder.newLayout()//
				.columns(2)//
				.equalWidth(false)//
				.margins(0, 0)//
				.spacing(15, 15)//
				.padding(0, 0, 0, 0)//
				.create());

		final Button fromUri = new Button(linksPanel, SWT.PUSH);
		setButtonLayoutData(fromUri);
		fromUri.setText("&From URI...");
		fromUri.addSelectionListener(new FromUriListener(this));

		final Link fromUriLink = new Link(linksPanel, SWT.WRAP);
		fromUriLink.setLayoutData(GridDataBuilder.newBuilder()//
				.align(SWT.FILL, SWT.CENTER)//
				.grab(true, false)//
				.span(1, 1)//
				.create());
		fromUriLink.setText("Use this option to import connection details from a URI");

		final Button toUri = new Button(linksPanel, SWT.PUSH);
		setButtonLayoutData(toUri);
		toUri.setText("To &URI...");
		toUri.addSelectionListener(new ExportUriListener(this));

		final Link toUriLink = new Link(linksPanel, SWT.WRAP);
		toUriLink.setLayoutData(GridDataBuilder.newBuilder()//
				.align(SWT.FILL, SWT.CENTER)//
				.grab(true, false)//
				.span(1, 1)//
				.create());

		toUriLink.setText("Use this option to export complete connection details to a URI");
	}

	final void switchTypePanel() {
		// The stored "currentIndex" must have been set before the first call, as buildServerTab
		// does; a missing value would fail the unboxing cast.
		StackLayout layout = (StackLayout) this.typeStackHost.getLayout();
		int previousIndex = (int) this.connectionTypeCombo.getData("currentIndex");
		int selectionIndex = this.connectionTypeCombo.getSelectionIndex();

		if (selectionIndex == previousIndex) {
			// same selection
			return;
		}

		this.connectionTypeCombo.setData("currentIndex",
				Integer.valueOf(this.connectionTypeCombo.getSelectionIndex()));

		// Example: moving from index 0 to 1 puts replicaPanel on top. The typeStackHost.layout()
		// call that follows is needed for the stack to show the change.
		switch (connectionTypeCombo.getSelectionIndex()) {
		case 0:// Direct Connection
			layout.topControl = directPanel;
			break;
		case 1:// Replica Set or Sharded Cluster
			layout.topControl = replicaPanel;
			break;
		default:
			break;
		}
		this.typeStackHost.layout();
	}

	private Composite buildReplicaPanel(Composite parent) {
		Composite replicaPanel = new Composite(parent, SWT.NONE);
		replicaPanel.setLayout(GridLayoutBuilder.newLayoutCompact()//
				.columns(3)//
				.spacing(10, 5)//
				.create());

		// column 1
		Composite group = new Composite(replicaPanel, SWT.NONE);
		group.setLayout(GridLayoutBuilder.newLayoutCompact()//
				.margins(0, 5)//
				.create());

		group.setLayoutData(GridDataBuilder.newBuilder()//
				.span(1, 2)//
				.create());

		final Label membersLabel = new Label(group, SWT.NONE);
		membersLabel.setText("Members:");

		final Label typeLabel = new Label(group, SWT.NONE);
		typeLabel.setText("Connection Type:");
		// The invisible label still takes its width in the layout, which keeps this column as wide
		// as the "Connection Type:" label elsewhere.
		typeLabel.setVisible(false);

		// column 2-3
		Composite membersPanel = new Composite(replicaPanel, SWT.NONE);
		membersPanel.setLayoutData(GridDataBuilder.newBuilder()//
				.grab(true, true)//
				.span(2, 2)//
				.create());

		membersPanel.setLayout(GridLayoutBuilder.newLayoutCompact()//
				.columns(2)//
				.spacing(10, 5)//
				.create());

		// SWT.MULTI allows several members to be selected at once, for example for removal.
		this.membersViewer = new ListViewer(membersPanel, SWT.BORDER | SWT.V_SCROLL | SWT.MULTI);
		this.membersViewer.getList()//
				.setLayoutData(GridDataBuilder.newBuilder()//
						.align(SWT.FILL, SWT.FILL)//
						.grab(true, true)//
						.span(1, 3)//
						.create());

		this.membersViewer.setContentProvider(new ArrayContentProvider());
		this.membersViewer.setLabelProvider(new ServerLabelProvider(this));
		// The viewer sorts what it shows on its own, separately from the Collections.sort calls on
		// the servers list.
		this.membersViewer.setSorter(new ViewerSorter());
		this.membersViewer.addOpenListener(new EditMemberListener(this));

		this.addMemberButton = new Button(membersPanel, SWT.PUSH);
		this.addMemberButton.setLayoutData(GridDataBuilder.newBuilder()//
				.align(SWT.FILL, SWT.TOP)//
				.grab(false, false)//
				.create());
		this.addMemberButton.setText("&Add...");
		this.addMemberButton.addSelectionListener(new AddMemberListener(this));

		this.removeMemberButton = new Button(membersPanel, SWT.PUSH);
		this.removeMemberButton.setLayoutData(GridDataBuilder.newBuilder()//
				.align(SWT.FILL, SWT.TOP)//
				.grab(false, false)//
				.create());
		this.removeMemberButton.setText("&Remove");
		this.removeMemberButton.addSelectionListener(new RemoveMemberListener(this));

		this.discoverButton = new Button(membersPanel, SWT.PUSH);
		this.discoverButton.setLayoutData(GridDataBuilder.newBuilder()//
				.align(SWT.FILL, SWT.TOP)//
				.grab(false, false)//
				.create());
		this.discoverButton.setText("&Discover");
		this.discoverButton.addSelectionListener(new DiscoverListener(this));

		// read preference
		new Label(replicaPanel, SWT.NONE).setLayoutData(GridDataBuilder.newBuilder()//
				.span(4, 1)//
				.create());

		Label label = new Label(replicaPanel, SWT.NONE);
		label.setText("Read Preference:");

		final Composite readPrefPanel = new Composite(replicaPanel, SWT.NONE);
		readPrefPanel.setLayoutData(GridDataBuilder.newBuilder()//
				.span(2, 1)//
				.grab(true, false)//
				.create());

		readPrefPanel.setLayout(GridLayoutBuilder.newLayoutCompact()//
				.columns(2)//
				.spacing(10, 5)//
				.margins(0, 0)//
				.create());

		this.readPrefCombo = new Combo(readPrefPanel, SWT.DROP_DOWN | SWT.READ_ONLY);
		this.readPrefCombo.setLayoutData(GridDataBuilder.newBuilder()//
				.align(SWT.FILL, SWT.CENTER)//
				.grab(true, false)//
				.span(1, 1)//
				.create());

		this.readPrefCombo.setItems(ReadPreference2.NAMES.toArray(new String[ReadPreference2.NAMES.size()]));
		// The default's position is taken from ReadPreference2.ALL while the items come from
		// NAMES, so the two lists are matched position by position.
		this.readPrefCombo.select(ReadPreference2.ALL.indexOf(ReadPreference2.DEFAULT));
		// Records the starting index under "prevSelection" so that later selection handling can
		// compare against it.
		this.readPrefCombo.setData("prevSelection", Integer.valueOf(this.readPrefCombo.getSelectionIndex()));

		ToolBar toolbar = new ToolBar(readPrefPanel, SWT.FLAT);
		toolbar.setLayoutData(GridDataBuilder.newBuilder()//
				.align(SWT.RIGHT, SWT.CENTER)//
				.grab(false, false)//
				.create());

		final ToolItem infoItem = new ToolItem(toolbar, SWT.PUSH);
		infoItem.setImage(ImageLoader.getImage(infoIconPath));
		infoItem.addSelectionListener(new ReadPrefInfoListener(this, toolbar));
		return replicaPanel;
	}

	private Composite buildDirectPanel(Composite parent) {
		Composite directPanel = new Composite(parent, SWT.NONE);
		directPanel.setLayout(GridLayoutBuilder.newLayoutCompact()//
				.columns(4)//
				.spacing(10, 5)//
				.create());

		// host name
		Label label = new Label(directPanel, SWT.NONE);
		label.setText("Server:");

		this.hostText = new Text(directPanel, SWT.BORDER);
		this.hostText.setLayoutData(GridDataBuilder.newBuilder()//
				.align(SWT.FILL, SWT.CENTER)//
				.grab(true, false)//
				.span(1, 1)//
				.create());

		label = new Label(directPanel, SWT.NONE);
		label.setText("Port:");

		this.portText = new Text(directPanel, SWT.BORDER);
		this.portText.setLayoutData(GridDataBuilder.newBuilder()//
				.align(SWT.LEFT, SWT.CENTER)//
				.grab(false, false)//
				.span(1, 1)//
				.indent(50, -1)//
				.create());

		// The invisible label takes the width of "Connection Type:" in this panel's first column,
		// so this panel lines up with the label above the stack.
		final Label connectionTypeEnd = new Label(directPanel, SWT.NONE);
		connectionTypeEnd.setText("Connection Type:");
		connectionTypeEnd.setVisible(false);

		label = new Label(directPanel, SWT.NONE);
		label.setText("Enter the host name or IP address and the port of your mongodb server");
		label.setLayoutData(GridDataBuilder.newBuilder()//
				.align(SWT.LEFT, SWT.CENTER)//
				.grab(false, false)//
				.span(3, 1)//
				.create());
		return directPanel;
	}

	private void buildAuthTab() {
		final Composite panel = new Composite(tabFolder, SWT.NONE);
		authTab.setControl(panel);
		panel.setLayout(GridLayoutBuilder.newLayout()//
				.columns(4)//
				.equalWidth(false)//
				.margins(10, 10)//
				.spacing(5, 5)//
				.padding(0, 0, 10, 0)//
				.create());

		new Label(panel, SWT.NONE).setText("Authentication Mode:");

		// authentication mode popup menu
		authModeCombo = new Combo(panel, SWT.DROP_DOWN | SWT.READ_ONLY);
		authModeCombo.setLayoutData(GridDataBuilder.newBuilder()//
				.span(3, 1)//
				.grab(true, false)//
				.create());

		// The item positions are shared by every index switch in this class: 0 None, 1 basic, 2
		// X.509, and only in the larger list 3 Kerberos and 4 LDAP.
		if (EditionState.isEnterprise()) {
			authModeCombo.setItems(new String[] { "None",
					"Basic (MONGODB-CR or SCRAM-SHA-1)",
					"X.509",
					"Kerberos (GSSAPI)",
					"LDAP (PLAIN)" });
		} else {
			authModeCombo.setItems(new String[] { "None",
					"Standard (MONGODB-CR or SCRAM-SHA-1)",
					"X.509" });
		}

		authModeCombo.select(0);
		authModeCombo.addSelectionListener(new EditorSelectionListener(this));
		// Seeds the combo's untyped data with index 0, which onAuthModeChanged reads as the
		// previously selected index.
		authModeCombo.setData(0);

		// horizontal line
		final Label hRule1 = new Label(panel, SWT.HORIZONTAL | SWT.SEPARATOR);

		hRule1.setLayoutData(GridDataBuilder.newBuilder()//
				.span(4, 1)//
				.grab(true, false)//
				.offset(0, 5)//
				.create());

		// authentication stack
		this.authStack = new Composite(panel, SWT.NONE);
		this.authStack
				.setLayoutData(GridDataBuilder.newBuilder().span(4, 1).offset(0, 5).grab(true, true).create());

		// stack layout to switch among the authentication panels
		StackLayout stack = new StackLayout();
		this.authStack.setLayout(stack);

		noAuthPanel = buildNonePanel(authStack);
		basicAuthPanel = buildBasicPanel(authStack);
		ldapAuthPanel = buildLdapPanel(authStack);

		kerberosAuthPanel = buildKerberosPanel(authStack);
		x509AuthPanel = buildX509Hint(authStack);

		// All five panels stay in the stack, and onAuthModeChanged brings one to the top. None is
		// shown until then.
		stack.topControl = noAuthPanel;
		buildKerberosLink(panel);
		databasesPanel = buildDatabasesPanel(panel);
		// setDatabasesPanelVisible casts this layout data to GridData, so it must stay a GridData.
		databasesPanel.setLayoutData(GridDataBuilder.newBuilder()//
				.span(4, 1)//
				.create());
	}

	/**
	 * Builds a read-only path field that shows a certificate path or subject, with a context menu
	 * for copying, opening and clearing it. The override item and its separator are added only
	 * when addMenuOption is true.
	 */
	private Text buildPathField(Composite parent, boolean addMenuOption) {
		Text pathText = new Text(parent, SWT.BORDER | SWT.READ_ONLY);

		// context menu of the path field
		final Menu menu = new Menu(pathText);
		if (addMenuOption) {
			final ActionMenuItem it = new ActionMenuItem(menu, SWT.PUSH);
			it.setText("&Override X.509 User Name...");
			it.addSelectionListener(new SubjectOverrideListener(this, pathText));
			new MenuItem(menu, SWT.SEPARATOR);
			menu.addMenuListener(new MenuShownListener(this, it));
		}

		MenuItem it = new ActionMenuItem(menu, SWT.PUSH);
		it.setText("&Copy Path");
		it.addSelectionListener(new CopyPathListener(this, pathText));

		it = new ActionMenuItem(menu, SWT.PUSH);
		it.setText("Open &File");
		it.addSelectionListener(new OpenPathListener(this, pathText));

		it = new ActionMenuItem(menu, SWT.PUSH);
		it.setText("&Open File Location");
		it.addSelectionListener(new OpenFileLocationListener(this, pathText));

		it = new ActionMenuItem(menu, SWT.PUSH);
		it.setText("Clear E&ntry");
		it.addSelectionListener(new ClearEntryListener(this, pathText));

		pathText.setMenu(menu);

		return pathText;
	}

	private Composite buildX509Hint(Composite parent) {
		Composite x509Panel = new Composite(parent, SWT.NONE);
		x509Panel.setLayout(GridLayoutBuilder.newLayoutCompact()//
				.spacing(5, 5)//
				.create());

		Link x509Info = new Link(x509Panel, SWT.NONE);
		x509Info.setLayoutData(GridDataBuilder.newBuilder()//
				.create());

		x509Info.setText("X.509 Authentication requires SSL in order to work.\n\n"
				+ "Both the Root CA Certificate as well as the Client Certificate are necessary.\n\n"
				+ "You should set these in the <a>SSL tab</a>.");
		// The link text has a single anchor, and its listener handles clicks on it.
		x509Info.addSelectionListener(new X509InfoLinkListener(this));
		return x509Panel;
	}

	private void buildKerberosLink(Composite parent) {
		// The link is added only when EditionState.isEnterprise() is false, as a way to reach the
		// Kerberos and LDAP modes not offered in that edition.
		if (!EditionState.isEnterprise()) {
			final Link subscribeLink = new Link(parent, SWT.NONE);
			subscribeLink.setText("<a href=\"#internal-link\">I would like to authenticate using "
					+ "Kerberos (GSSAPI) or LDAP (PLAIN)</a>");

			subscribeLink.setLayoutData(GridDataBuilder.newBuilder()//
					.span(4, 1)//
					.create());

			subscribeLink.addSelectionListener(new KerberosLinkListener(this));
		}
	}

	private Composite buildKerberosPanel(Composite parent) {
		Composite kerberosPanel = new Composite(parent, SWT.NONE);
		kerberosPanel.setLayout(GridLayoutBuilder.newLayoutCompact()//
				.columns(4)//
				.spacing(5, 5)//
				.create());

		// Label
		final Label userNameLabel = new Label(kerberosPanel, SWT.NONE);
		userNameLabel.setText("User name:");

		// Kerberos User name
		kerberosUserText = new Text(kerberosPanel, SWT.BORDER);
		kerberosUserText.setLayoutData(GridDataBuilder.newBuilderFill()//
				.align(SWT.FILL, SWT.CENTER)//
				.grab(true, false)//
				.span(3, 1)//
				.create());
		kerberosUserText.addModifyListener(new UserNameModifyListener(this));

		// Kerberos Password
		new Label(kerberosPanel, SWT.NONE).setText("Password (optional):");

		final Composite passwordPanel = new Composite(kerberosPanel, SWT.NONE);
		passwordPanel.setLayoutData(GridDataBuilder.newBuilderFill()//
				.align(SWT.FILL, SWT.TOP)//
				.grab(true, false)//
				.span(3, 1)//
				.create());

		passwordPanel.setLayout(GridLayoutBuilder.newLayout()//
				.columns(2)//
				.equalWidth(false)//
				.margins(0, 0)//
				.spacing(5, 0)//
				.padding(0, 0, 0, 0)//
				.create());

		kerberosPasswordText = new Text(passwordPanel, SWT.BORDER);
		kerberosPasswordText.setLayoutData(GridDataBuilder.newBuilder()//
				.align(SWT.FILL, SWT.TOP)//
				.grab(true, false)//
				.span(1, 1)//
				.create());

		kerberosPasswordText.setEchoChar(echoChar);

		ToolBar toolbar = new ToolBar(passwordPanel, SWT.FLAT);
		toolbar.setLayoutData(GridDataBuilder.newBuilder()//
				.align(SWT.RIGHT, SWT.CENTER)//
				.grab(false, false)//
				.span(1, 1)//
				.create());

		final ToolItem eyeItem = new ToolItem(toolbar, SWT.PUSH);
		eyeItem.setImage(ImageLoader.getImage(eyeIconPath));
		eyeItem.addSelectionListener(new PasswordVisibilityListener(this, eyeItem));

		// info
		final ToolItem infoItem = new ToolItem(toolbar, SWT.PUSH);
		infoItem.setImage(ImageLoader.getImage(infoIconPath));
		infoItem.addSelectionListener(new PasswordInfoListener(this, toolbar));

		final Label kerbAuthenticationMode = new Label(kerberosPanel, SWT.NONE);
		kerbAuthenticationMode.setText("Authentication Mode:");
		kerbAuthenticationMode.setVisible(false);

		// Three empty labels fill the rest of the four-column row begun by the hidden label, so
		// the override checkbox starts on a fresh row.
		new Label(kerberosPanel, SWT.NONE);
		new Label(kerberosPanel, SWT.NONE);
		new Label(kerberosPanel, SWT.NONE);

		overrideSettingsButton = new Button(kerberosPanel, SWT.CHECK);
		overrideSettingsButton.setLayoutData(GridDataBuilder.newBuilder()//
				.span(4, 1)//
				.create());

		overrideSettingsButton.setText("Override default settings");
		overrideSettingsButton.addSelectionListener(new OverrideSettingsListener(this));

		serviceNameLabel = new Label(kerberosPanel, SWT.NONE);
		serviceNameLabel.setText("Service Name:");

		serviceNameText = new Text(kerberosPanel, SWT.BORDER);
		serviceNameText.setLayoutData(GridDataBuilder.newBuilder()//
				.align(SWT.FILL, SWT.CENTER)//
				.grab(true, false)//
				.span(2, 1)//
				.create());

		kerberosToolBar = new ToolBar(kerberosPanel, SWT.FLAT);
		kerberosToolBar.setLayoutData(GridDataBuilder.newBuilder()//
				.align(SWT.RIGHT, SWT.CENTER)//
				.grab(false, false)//
				.create());

		final ToolItem kerberosInfoItem = new ToolItem(kerberosToolBar, SWT.PUSH);
		kerberosInfoItem.setImage(ImageLoader.getImage(infoIconPath));
		kerberosInfoItem.addSelectionListener(new KerberosInfoListener(this));

		realmLabel = new Label(kerberosPanel, SWT.NONE);
		realmLabel.setText("REALM:");
		realmText = new Text(kerberosPanel, SWT.BORDER);
		realmText.setLayoutData(GridDataBuilder.newBuilder()//
				.align(SWT.FILL, SWT.CENTER)//
				.grab(true, false)//
				.span(3, 1)//
				.create());

		kdcLabel = new Label(kerberosPanel, SWT.NONE);
		kdcLabel.setText("KDC:");
		kdcText = new Text(kerberosPanel, SWT.BORDER);
		kdcText.setLayoutData(GridDataBuilder.newBuilder()//
				.align(SWT.FILL, SWT.CENTER)//
				.grab(true, false)//
				.span(3, 1)//
				.create());

		// Starts hidden; updateWidgets later shows the fields when any non-default Kerberos value
		// is stored.
		setKerberosFieldsVisible(false);
		return kerberosPanel;
	}

	/**
	 * Only visibility changes, not exclusion from the layout, so the hidden rows keep their space
	 * and the panel does not jump.
	 */
	final void setKerberosFieldsVisible(boolean visible) {
		serviceNameLabel.setVisible(visible);
		serviceNameText.setVisible(visible);
		kerberosToolBar.setVisible(visible);
		realmLabel.setVisible(visible);
		realmText.setVisible(visible);
		kdcLabel.setVisible(visible);
		kdcText.setVisible(visible);
	}

	private Composite buildLdapPanel(Composite parent) {
		Composite ldapPanel = new Composite(parent, SWT.NONE);
		ldapPanel.setLayout(GridLayoutBuilder.newLayoutCompact()//
				.columns(4)//
				.spacing(5, 5)//
				.create());

		Label label = new Label(ldapPanel, SWT.NONE);
		label.setText("User name:");

		// LDAP User name
		ldapUserText = new Text(ldapPanel, SWT.BORDER);
		ldapUserText.setLayoutData(GridDataBuilder.newBuilder()//
				.align(SWT.FILL, SWT.CENTER)//
				.grab(true, false)//
				.span(3, 1)//
				.create());

		// LDAP Password Label
		label = new Label(ldapPanel, SWT.NONE);
		label.setText("Password:");

		final Composite passPanel = new Composite(ldapPanel, SWT.NONE);
		passPanel.setLayoutData(GridDataBuilder.newBuilder()//
				.align(SWT.FILL, SWT.TOP)//
				.grab(true, false)//
				.span(3, 1)//
				.create());

		passPanel.setLayout(GridLayoutBuilder.newLayout()//
				.columns(2)//
				.equalWidth(false)//
				.margins(0, 0)//
				.spacing(0, 5)//
				.padding(0, 0, 0, 0)//
				.create());

		// LDAP Password
		this.ldapPasswordText = new Text(passPanel, (SWT.BORDER));
		this.ldapPasswordText.setLayoutData(GridDataBuilder.newBuilder()//
				.align(SWT.FILL, SWT.TOP)//
				.grab(true, false)//
				.span(1, 1)//
				.create());

		this.ldapPasswordText.setEchoChar(echoChar);

		final ToolBar toolbar = new ToolBar(passPanel, SWT.FLAT);
		toolbar.setLayoutData(GridDataBuilder.newBuilder()//
				.align(SWT.RIGHT, SWT.CENTER)//
				.grab(false, false)//
				.create());

		final ToolItem eyeItem = new ToolItem(toolbar, SWT.PUSH);
		eyeItem.setImage(ImageLoader.getImage(eyeIconPath));
		eyeItem.addSelectionListener(new LdapPasswordVisibilityListener(this, eyeItem));

		final ToolItem infoItem = new ToolItem(toolbar, SWT.PUSH);
		infoItem.setImage(ImageLoader.getImage(infoIconPath));
		infoItem.addSelectionListener(new LdapPasswordInfoListener(this, toolbar));

		final Label tmpLabel = new Label(ldapPanel, SWT.NONE);
		tmpLabel.setText("Authentication Mode:");
		// Invisible, but its width matches "Authentication Mode:" in the auth tab's outer first
		// column, keeping the columns aligned.
		tmpLabel.setVisible(false);

		new Label(ldapPanel, SWT.NONE).setLayoutData(GridDataBuilder.newBuilder()//
				.span(3, 1)//
				.create());

		new Label(ldapPanel, SWT.NONE).setText("");
		return ldapPanel;
	}

	private Composite buildBasicPanel(Composite parent) {
		Composite basicPanel = new Composite(parent, SWT.NONE);
		basicPanel.setLayout(GridLayoutBuilder.newLayoutCompact()//
				.columns(4)//
				.spacing(5, 5)//
				.create());

		Label label = new Label(basicPanel, SWT.NONE);
		label.setText("User name:");

		// User name
		this.basicUserText = new Text(basicPanel, SWT.BORDER);
		basicUserText.setLayoutData(GridDataBuilder.newBuilder()//
				.align(SWT.FILL, SWT.CENTER)//
				.grab(true, false)//
				.span(3, 1)//
				.create());

		// Password Label
		label = new Label(basicPanel, SWT.NONE);
		label.setText("Password:");

		final Composite passPanel = new Composite(basicPanel, SWT.NONE);
		passPanel.setLayoutData(GridDataBuilder.newBuilderFill()//
				.align(SWT.FILL, SWT.TOP)//
				.grab(true, false)//
				.span(3, 1)//
				.create());

		passPanel.setLayout(GridLayoutBuilder.newLayout()//
				.columns(2)//
				.equalWidth(false)//
				.margins(0, 0)//
				.spacing(0, 5)//
				.padding(0, 0, 0, 0)//
				.create());

		// Password
		this.basicPasswordText = new Text(passPanel, (SWT.BORDER));
		this.basicPasswordText.setLayoutData(GridDataBuilder.newBuilderFill()//
				.align(SWT.FILL, SWT.TOP)//
				.grab(true, false)//
				.span(1, 1)//
				.create());

		this.basicPasswordText.setEchoChar(echoChar);

		final ToolBar toolbar = new ToolBar(passPanel, SWT.FLAT);
		toolbar.setLayoutData(GridDataBuilder.newBuilderFill()//
				.align(SWT.RIGHT, SWT.CENTER)//
				.grab(false, false)//
				.create());

		final ToolItem eyeItem = new ToolItem(toolbar, SWT.PUSH);
		eyeItem.setImage(ImageLoader.getImage(eyeIconPath));
		eyeItem.addSelectionListener(new BasicPasswordVisibilityListener(this, eyeItem));

		// info
		final ToolItem infoItem = new ToolItem(toolbar, SWT.PUSH);
		infoItem.setImage(ImageLoader.getImage(infoIconPath));
		infoItem.addSelectionListener(new BasicPasswordInfoListener(this, toolbar));

		// Four empty labels form one blank row in the four-column grid, separating the password
		// from the authentication database.
		new Label(basicPanel, SWT.NONE);
		new Label(basicPanel, SWT.NONE);
		new Label(basicPanel, SWT.NONE);
		new Label(basicPanel, SWT.NONE);

		label = new Label(basicPanel, SWT.NONE);
		label.setText("Authentication DB:");

		this.authDbText = new Text(basicPanel, SWT.BORDER);
		authDbText.setLayoutData(GridDataBuilder.newBuilderFill()//
				.align(SWT.FILL, SWT.CENTER)//
				.grab(true, false)//
				.span(3, 1)//
				.create());
		authDbText.addModifyListener(new AuthDbModifyListener(this));

		// label that doesn't show, to balance columns
		final Label tmpLabel = new Label(basicPanel, SWT.NONE);
		tmpLabel.setText("Authentication Mode:");
		tmpLabel.setVisible(false);

		final Label dbHintLabel = new Label(basicPanel, SWT.NONE);
		dbHintLabel.setText("The database where the user is defined");

		dbHintLabel.setLayoutData(GridDataBuilder.newBuilder()//
				.span(3, 1)//
				.create());
		return basicPanel;
	}

	private Composite buildNonePanel(Composite parent) {
		Composite noAuthenticationPanel = new Composite(parent, SWT.NONE);
		return noAuthenticationPanel;
	}

	private void setSslInfoVisible(boolean visible) {
		// the link is shown when the parameter is false
		sslInfoLink.setVisible(!visible);
	}

	/**
	 * Reads the previous index from the combo's untyped data before storing the new one, so
	 * credentials can be copied from the panel just left. Example: going from LDAP (4) to basic
	 * (1) fills the basic user and password from the LDAP fields. Coming from None or X.509 copies
	 * nothing.
	 */
	final void onAuthModeChanged() {
		StackLayout layout = (StackLayout) this.authStack.getLayout();
		Integer previousIndex = (Integer) authModeCombo.getData();
		authModeCombo.setData(this.authModeCombo.getSelectionIndex());

		final int selectionIndex = this.authModeCombo.getSelectionIndex();

		// only display SSL information pane for x509 requests
		setSslInfoVisible(selectionIndex != 2);
		// For X.509, the SSL checkbox is disabled so SSL cannot be switched off. The client
		// certificate box is enabled whenever SSL is checked.
		useSslButton.setEnabled(selectionIndex != 2);
		clientCertButton.setEnabled(this.useSslButton.getSelection());

		switch (selectionIndex) {
		case 0: // None
			layout.topControl = noAuthPanel;
			break;
		case 1: // Basic
			layout.topControl = basicAuthPanel;

			if (previousIndex != null) {
				if (previousIndex == 4) {
					basicUserText.setText(ldapUserText.getText());
					basicPasswordText.setTextChars(ldapPasswordText.getTextChars());
				} else if (previousIndex == 3) {
					basicUserText.setText(kerberosUserText.getText());
					basicPasswordText.setTextChars(kerberosPasswordText.getTextChars());
				}
			}
			break;
		case 2: // X509
			layout.topControl = x509AuthPanel;
			// X.509 forces the client certificate on and locks it. setSslEnabled(true) then checks
			// the SSL box and, because useSslButton is disabled, keeps the client certificate box
			// disabled too.
			clientCertButton.setSelection(true);
			clientCertButton.setEnabled(false);
			setSslEnabled(true);
			break;
		case 3: // Kerberos
			layout.topControl = kerberosAuthPanel;

			if (previousIndex != null) {
				if (previousIndex == 1) {
					kerberosUserText.setText(basicUserText.getText());
					kerberosPasswordText.setTextChars(basicPasswordText.getTextChars());
				} else if (previousIndex == 4) {
					kerberosUserText.setText(ldapUserText.getText());
					kerberosPasswordText.setTextChars(ldapPasswordText.getTextChars());
				}
			}
			break;
		case 4: // LDAP
			layout.topControl = ldapAuthPanel;

			if (previousIndex != null) {
				if (previousIndex == 1) {
					ldapUserText.setText(basicUserText.getText());
					ldapPasswordText.setTextChars(basicPasswordText.getTextChars());
				} else if (previousIndex == 3) {
					ldapUserText.setText(kerberosUserText.getText());
					ldapPasswordText.setTextChars(kerberosPasswordText.getTextChars());
				}
			}
			break;
		default:
			// Reached with index -1 when nothing is selected. The SSL checkbox and info link are
			// restored and the stack is left unchanged.
			setSslInfoVisible(true);
			useSslButton.setEnabled(true);
			Logger.error("comboAuthenticationMode: index out of range");
			break;
		}

		// The databases panel is hidden only for None; every other mode shows it.
		if (this.authModeCombo.getSelectionIndex() == 0) {
			setDatabasesPanelVisible(false);
		} else {
			setDatabasesPanelVisible(true);
		}

		// Lays out all descendants so the newly top panel and any shown or excluded rows are sized
		// again.
		this.authStack.layout(true, true);
	}

	private Composite buildDatabasesPanel(Composite parent) {
		Composite databasesPanel = new Composite(parent, SWT.NONE);
		databasesPanel.setLayout(GridLayoutBuilder.newLayoutCompact()//
				.columns(4)//
				.create());

		// horizontal line
		final Label hrule2 = new Label(databasesPanel, SWT.HORIZONTAL | SWT.SEPARATOR);

		hrule2.setLayoutData(GridDataBuilder.newBuilder()//
				.span(4, 1)//
				.grab(true, false)//
				.offset(0, 5)//
				.create());

		// manual databases panel
		final Composite checkPanel = new Composite(databasesPanel, SWT.NONE);
		checkPanel.setLayoutData(GridDataBuilder.newBuilder()//
				.grab(true, false)//
				.span(4, 1)//
				.create());

		checkPanel.setLayout(FormHelper.createColumnsLayout(2));

		this.manualDbsButton = new Button(checkPanel, SWT.CHECK);
		this.manualDbsButton.setText("Manually list visible databases");
		this.manualDbsButton.addSelectionListener(new ManualDbsListener(this));

		FormHelper.addDescription(checkPanel,
				String.format("Non-admin users typically are not authorized to list the names of the databases on the server.%n%n"
						+ "In most cases, %s will discover the databases visible to these users automatically. "
						+ "However, in some cases (e.g. when connecting to a secondary), such user information "
						+ "isn't available.%n%n"
						+ "For these cases, you can manually specify the database names that should be visible to the "
						+ "user here.", AppPaths.getName()), 450);

		this.databasesLabel = new Label(databasesPanel, SWT.NONE);
		this.databasesLabel.setText("Databases:");

		this.databasesText = new Text(databasesPanel, SWT.BORDER);
		this.databasesText.setLayoutData(GridDataBuilder.newBuilder()//
				.grab(true, false)//
				.span(3, 1)//
				.create());

		new Label(databasesPanel, SWT.NONE);
		this.databasesHintLabel = new Label(databasesPanel, SWT.NONE);
		this.databasesHintLabel.setText("Databases visible for non-admin users (comma-separated)");
		this.databasesHintLabel.setLayoutData(GridDataBuilder.newBuilder()//
				.grab(true, false)//
				.span(3, 1)//
				.create());
		return databasesPanel;
	}

	final void setDatabasesVisible(boolean visible) {
		this.databasesLabel.setVisible(visible);
		this.databasesText.setVisible(visible);
		this.databasesHintLabel.setVisible(visible);
	}

	private void setDatabasesPanelVisible(boolean visible) {
		((GridData) this.databasesPanel.getLayoutData()).exclude = !visible;
		this.databasesPanel.getParent().layout(false);
		this.databasesPanel.setVisible(visible);

		if (visible) {
			// With the panel shown, the database list rows appear only when the manual-databases
			// box is checked.
			setDatabasesVisible(this.manualDbsButton.getSelection());
		} else {
			setDatabasesVisible(false);
		}
	}

	private void buildSshTab() {
		final Composite panel = new Composite(tabFolder, SWT.NONE);
		sshTab.setControl(panel);
		panel.setLayout(GridLayoutBuilder.newLayout()//
				.columns(4)//
				.equalWidth(false)//
				.margins(10, 10)//
				.spacing(10, 5)//
				.padding(0, 0, 10, 0)//
				.create());

		sshTunnelButton = new Button(panel, SWT.CHECK);
		sshTunnelButton.setLayoutData(GridDataBuilder.newBuilder()//
				.align(SWT.LEFT, SWT.CENTER)//
				.grab(true, false)//
				.span(4, 1)//
				.create());
		sshTunnelButton.setText("&Use SSH tunnel to connect");
		sshTunnelButton.addSelectionListener(new SshTunnelListener(this));

		new Label(panel, SWT.NONE).setLayoutData(GridDataBuilder.newBuilder()//
				.align(SWT.LEFT, SWT.CENTER)//
				.grab(false, false)//
				.span(4, 1)//
				.create());

		// Host name Label
		final Label sshHostLabel = new Label(panel, SWT.NONE);
		sshHostLabel.setText("SSH Address:");

		// Host name
		this.sshHostText = new Text(panel, SWT.BORDER);
		sshHostText.setLayoutData(GridDataBuilder.newBuilder()//
				.align(SWT.FILL, SWT.CENTER)//
				.grab(true, false)//
				.create());

		// port
		Label sshPortLabel = new Label(panel, SWT.NONE);
		sshPortLabel.setText(" Port: ");

		// Port
		this.sshPortText = new Text(panel, SWT.BORDER);
		sshPortText.setLayoutData(GridDataBuilder.newBuilder()//
				.align(SWT.CENTER, SWT.CENTER)//
				.grab(false, false)//
				.indent(50, -1)//
				.span(1, 1)//
				.create());

		// User name Label
		final Label sshUserLabel = new Label(panel, SWT.NONE);
		sshUserLabel.setText("SSH User name:");

		// User name
		this.sshUserText = new Text(panel, SWT.BORDER);
		sshUserText.setLayoutData(GridDataBuilder.newBuilder()//
				.align(SWT.FILL, SWT.CENTER)//
				.grab(true, false)//
				.span(3, 1)//
				.create());

		// SSH Auth Mode
		final Label sshAuthLabel = new Label(panel, SWT.NONE);
		sshAuthLabel.setText("SSH Auth Mode:");

		// Authentication Mode combo
		this.sshAuthCombo = new Combo(panel, SWT.DROP_DOWN | SWT.READ_ONLY);
		sshAuthCombo.setLayoutData(GridDataBuilder.newBuilder()//
				.align(SWT.FILL, SWT.CENTER)//
				.grab(true, false)//
				.span(3, 1)//
				.create());

		sshAuthCombo.setItems(new String[] { "Password", "Private Key" });
		sshAuthCombo.select(0);
		// Stores the starting index 0 so that onSshAuthChanged can detect a real change.
		sshAuthCombo.setData("prevSelection", Integer.valueOf(this.sshAuthCombo.getSelectionIndex()));
		sshAuthCombo.addSelectionListener(new SshAuthModeListener(this));

		// The credential rows are appended after all existing children, so they sit at the bottom
		// of the tab. Rows rebuilt later are appended there in the same way.
		buildSshAuthWidgets(panel, CredentialType.PASSWORD);
		// The tunnel starts unchecked, so every SSH field starts disabled.
		setSshEnabled(false);
	}

	/**
	 * contains uses equals, so a server equal to one already listed is refused and false is
	 * returned. Otherwise the server is added and the list is sorted again.
	 */
	final boolean addServer(ConnectOptions incomingServer) {
		if (this.servers.contains(incomingServer)) {
			// duplicate servers not allowed
			return false;
		}

		this.servers.add(incomingServer);
		Collections.sort(this.servers);
		return true;
	}

	/**
	 * Compares the boxed index with the stored "prevSelection" using equals. Example: switching
	 * from Password (0) to Private Key (1) saves and disposes the password row, builds the key and
	 * passphrase rows, fills them from the cached fields, then re-applies enable state and layout.
	 */
	final void onSshAuthChanged() {
		final Composite parent = sshAuthCombo.getParent();
		final Integer selected = sshAuthCombo.getSelectionIndex();

		if (selected.equals(sshAuthCombo.getData("prevSelection"))) {
			// keep contents of whatever is there
			if (selected.equals(0)) {
				restoreSshAuthValues(CredentialType.PASSWORD);
			}

			if (selected.equals(1)) {
				restoreSshAuthValues(CredentialType.PRIVATE_KEY);
			}

			return;
		}

		sshAuthCombo.setData("prevSelection", selected);

		if (0 == selected.intValue()) {// ssh_auth_password
			clearSshAuthWidgets(CredentialType.PRIVATE_KEY);
			buildSshAuthWidgets(parent, CredentialType.PASSWORD);
			restoreSshAuthValues(CredentialType.PASSWORD);
			setSshKeyFieldsNotSet();
		} else { // ssh_auth_private_key
			clearSshAuthWidgets(CredentialType.PASSWORD);
			buildSshAuthWidgets(parent, CredentialType.PRIVATE_KEY);
			restoreSshAuthValues(CredentialType.PRIVATE_KEY);
			setSshKeyFieldsNotSet();
		}
	}

	/**
	 * After the SSH rows were rebuilt, gives the new widgets the tunnel's enabled state and lays
	 * out the tab so they show.
	 */
	final void setSshKeyFieldsNotSet() {
		setSshEnabled(sshTunnelButton.getSelection());
		sshAuthCombo.getParent().layout(true, true);
	}

	/**
	 * Saves each text into its cached field before disposing, then sets the text reference to null
	 * so the null checks elsewhere skip it. Disposing a panel also disposes the children inside
	 * it, such as the toolbars.
	 */
	private void clearSshAuthWidgets(CredentialType sshAuthCombo) {
		switch (sshAuthCombo) {
		case PASSWORD:
			if ((null != this.sshPasswordLabel) && !this.sshPasswordLabel.isDisposed()) {
				this.sshPasswordLabel.dispose();
			}

			if ((null != this.sshPasswordPanel) && !this.sshPasswordPanel.isDisposed()) {
				this.sshPassword = this.sshPasswordText.getTextChars();
				this.sshPasswordPanel.dispose();
				this.sshPasswordText = null;
			}
			break;
		case PRIVATE_KEY:
			if ((null != this.sshKeyLabel) && !this.sshKeyLabel.isDisposed()) {
				this.sshKeyLabel.dispose();
			}

			if ((null != this.sshKeyHintLabel) && !this.sshKeyHintLabel.isDisposed()) {
				this.sshKeyHintLabel.dispose();
			}

			if ((null != this.sshNoPassphraseButton) && !this.sshNoPassphraseButton.isDisposed()) {
				this.sshNoPassphraseButton.dispose();
			}

			if ((null != this.sshKeyPanel) && !this.sshKeyPanel.isDisposed()) {
				this.sshKeyPath = this.sshKeyPathText.getText();
				this.sshKeyPanel.dispose();
				this.sshKeyPathText = null;
			}

			if ((null != this.sshPassphraseLabel) && !this.sshPassphraseLabel.isDisposed()) {
				this.sshPassphraseLabel.dispose();
			}

			if ((null != this.sshPassphrasePanel) && !this.sshPassphrasePanel.isDisposed()) {
				this.sshPassphrase = this.sshPassphraseText.getTextChars();
				this.sshPassphrasePanel.dispose();
				this.sshPassphraseText = null;
			}
			break;
		default:
			break;
		}
	}

	/**
	 * Creates the rows for one credential mode and fills them from the cached fields. The cached
	 * key path must be non-null because Text.setText rejects null.
	 */
	private void buildSshAuthWidgets(Composite panel, CredentialType authMode) {
		switch (authMode) {
		case PASSWORD:
			this.sshPasswordLabel = new Label(panel, SWT.NONE);
			this.sshPasswordLabel.setText("SSH Password:");

			this.sshPasswordPanel = new Composite(panel, SWT.NONE);
			this.sshPasswordPanel.setLayoutData(GridDataBuilder.newBuilder()//
					.align(SWT.FILL, SWT.TOP)//
					.grab(true, false)//
					.span(3, 1)//
					.create());

			this.sshPasswordPanel.setLayout(GridLayoutBuilder.newLayout()//
					.columns(2)//
					.equalWidth(false)//
					.margins(0, 0)//
					.spacing(5, 0)//
					.padding(0, 0, 0, 0)//
					.create());

			sshPasswordText = new Text(sshPasswordPanel, SWT.BORDER);
			sshPasswordText.setLayoutData(GridDataBuilder.newBuilder()//
					.align(SWT.FILL, SWT.TOP)//
					.grab(true, false)//
					.span(1, 1)//
					.create());

			sshPasswordText.setEchoChar(echoChar);
			sshPasswordText.setTextChars(sshPassword);

			sshPasswordToolBar = new ToolBar(sshPasswordPanel, SWT.FLAT);
			sshPasswordToolBar.setLayoutData(GridDataBuilder.newBuilder()//
					.align(SWT.RIGHT, SWT.CENTER)//
					.grab(false, false)//
					.create());

			final ToolItem sshEyeItem = new ToolItem(sshPasswordToolBar, SWT.PUSH);
			sshEyeItem.setImage(ImageLoader.getImage(eyeIconPath));
			sshEyeItem.addSelectionListener(new SshPasswordVisibilityListener(this, sshEyeItem));

			final ToolItem sshInfoItem = new ToolItem(sshPasswordToolBar, SWT.PUSH);
			sshInfoItem.setImage(ImageLoader.getImage(infoIconPath));
			sshInfoItem.addSelectionListener(new SshPasswordInfoListener(this));
			break;
		case PRIVATE_KEY:
			// Key File Label
			sshKeyLabel = new Label(panel, SWT.NONE);
			sshKeyLabel.setText("Private Key:");

			sshKeyPanel = new Composite(panel, SWT.NONE);
			sshKeyPanel.setLayoutData(GridDataBuilder.newBuilder()//
					.align(SWT.FILL, SWT.TOP)//
					.grab(true, false)//
					.span(3, 1)//
					.create());

			sshKeyPanel.setLayout(GridLayoutBuilder.newLayout()//
					.columns(2)//
					.equalWidth(false)//
					.margins(0, 0)//
					.spacing(5, 0)//
					.padding(0, 0, 0, 0)//
					.create());

			sshKeyPathText = new Text(sshKeyPanel, SWT.BORDER);
			sshKeyPathText.setLayoutData(GridDataBuilder.newBuilder()//
					.align(SWT.FILL, SWT.TOP)//
					.grab(true, false)//
					.span(1, 1)//
					.create());
			sshKeyPathText.setText(sshKeyPath);

			sshKeyToolBar = new ToolBar(sshKeyPanel, SWT.FLAT);
			sshKeyToolBar.setLayoutData(GridDataBuilder.newBuilder()//
					.align(SWT.RIGHT, SWT.CENTER)//
					.grab(false, false)//
					.create());

			final ToolItem browseItem = new ToolItem(sshKeyToolBar, SWT.PUSH);
			browseItem.setImage(ImageLoader.getImage(folderIconPath));
			browseItem.addSelectionListener(new SshKeyBrowseListener(this));

			final ToolItem infoItem = new ToolItem(sshKeyToolBar, SWT.PUSH);
			infoItem.setImage(ImageLoader.getImage(infoIconPath));
			infoItem.addSelectionListener(new SshKeyInfoListener(this));

			// if key has passphrase
			sshPassphraseLabel = new Label(panel, SWT.NONE);
			sshPassphraseLabel.setText("Passphrase:");

			sshPassphrasePanel = new Composite(panel, SWT.NONE);
			sshPassphrasePanel.setLayoutData(GridDataBuilder.newBuilder()//
					.align(SWT.FILL, SWT.TOP)//
					.grab(true, false)//
					.span(3, 1)//
					.create());

			sshPassphrasePanel.setLayout(GridLayoutBuilder.newLayout()//
					.columns(2)//
					.equalWidth(false)//
					.margins(0, 0)//
					.spacing(5, 0)//
					.padding(0, 0, 0, 0)//
					.create());

			sshPassphraseText = new Text(sshPassphrasePanel, SWT.BORDER);
			sshPassphraseText.setLayoutData(GridDataBuilder.newBuilder()//
					.align(SWT.FILL, SWT.TOP)//
					.grab(true, false)//
					.span(1, 1)//
					.create());

			sshPassphraseText.setEchoChar(echoChar);
			sshPassphraseText.setTextChars(sshPassphrase);

			this.sshPassphraseToolBar = new ToolBar(sshPassphrasePanel, SWT.FLAT);
			this.sshPassphraseToolBar.setLayoutData(GridDataBuilder.newBuilder()//
					.align(SWT.RIGHT, SWT.CENTER)//
					.grab(false, false)//
					.create());

			final ToolItem passEyeItem = new ToolItem(this.sshPassphraseToolBar, SWT.PUSH);
			passEyeItem.setImage(ImageLoader.getImage(eyeIconPath));
			passEyeItem.addSelectionListener(new SshPassphraseVisibilityListener(this, passEyeItem));

			final ToolItem passInfoItem = new ToolItem(this.sshPassphraseToolBar, SWT.PUSH);
			passInfoItem.setImage(ImageLoader.getImage(infoIconPath));
			passInfoItem.addSelectionListener(new SshPassphraseInfoListener(this));

			// The empty label fills the first column, so the no-passphrase checkbox lines up under
			// the input fields.
			this.sshKeyHintLabel = new Label(panel, SWT.NONE);

			this.sshNoPassphraseButton = new Button(panel, SWT.CHECK);
			this.sshNoPassphraseButton.setText("My private key is not protected by a passphrase");
			this.sshNoPassphraseButton.addSelectionListener(new SshNoPassphraseListener(this));

			// The checkbox shows the inverse of sshKeyHasPassphrase. When there is no passphrase,
			// the passphrase field is disabled and its text cleared.
			this.sshNoPassphraseButton.setSelection(!this.sshKeyHasPassphrase);
			this.setSshKeyPassphraseEnabled(this.sshKeyHasPassphrase);
			break;
		}
	}

	private void buildAdvancedTab() {
		final Composite panel = new Composite(tabFolder, SWT.NONE);
		this.advancedTab.setControl(panel);
		panel.setLayout(GridLayoutBuilder.newLayout()//
				.columns(4)//
				.equalWidth(false)//
				.margins(10, 10)//
				.spacing(5, 5)//
				.padding(0, 0, 10, 0)//
				.create());

		final Label idleTimeLabel = new Label(panel, SWT.NONE);
		idleTimeLabel.setText("Max. Connection Idle Time (in ms):");

		this.idleTimeText = new Text(panel, SWT.BORDER);
		this.idleTimeText.setLayoutData(GridDataBuilder.newBuilder()//
				.align(SWT.FILL, SWT.CENTER)//
				.grab(true, false)//
				.span(2, 1)//
				.create());

		// hint on timeout
		final ToolBar infoBar = new ToolBar(panel, SWT.FLAT);
		infoBar.setLayoutData(GridDataBuilder.newBuilder()//
				.align(SWT.RIGHT, SWT.CENTER)//
				.grab(false, false)//
				.create());

		final ToolItem infoItem = new ToolItem(infoBar, SWT.PUSH);
		infoItem.setImage(ImageLoader.getImage(infoIconPath));
		infoItem.addSelectionListener(new MaxIdleTimeHelpListener(this, infoBar));
	}

	/**
	 * Writes the cached values into the rows of the given mode. Those rows must exist, since the
	 * text fields are not null-checked here.
	 */
	private void restoreSshAuthValues(CredentialType authMode) {
		switch (authMode) {
		case PASSWORD:
			this.sshPasswordText.setTextChars(sshPassword);
			break;
		case PRIVATE_KEY:
			this.sshKeyPathText.setText(sshKeyPath);
			this.sshPassphraseText.setTextChars(sshPassphrase);
			this.sshNoPassphraseButton.setSelection(!sshKeyHasPassphrase);
			setSshKeyPassphraseEnabled(sshKeyHasPassphrase);
			break;
		default:
			break;
		}
	}

	final void setSshEnabled(boolean enabled) {
		this.sshHostText.setEnabled(enabled);
		this.sshPortText.setEnabled(enabled);
		this.sshUserText.setEnabled(enabled);
		this.sshAuthCombo.setEnabled(enabled);

		// Each credential row may be disposed or null, depending on the SSH auth mode, so each one
		// is checked before use.
		if ((null != this.sshPasswordText) && !this.sshPasswordText.isDisposed()) {
			this.sshPasswordText.setEnabled(enabled);
		}

		if ((null != this.sshKeyPathText) && !this.sshKeyPathText.isDisposed()) {
			this.sshKeyPathText.setEnabled(enabled);
		}

		if ((null != this.sshPassphraseToolBar) && !this.sshPassphraseToolBar.isDisposed()) {
			this.sshPassphraseToolBar.setEnabled(enabled);
		}

		if ((null != this.sshPasswordToolBar) && !this.sshPasswordToolBar.isDisposed()) {
			this.sshPasswordToolBar.setEnabled(enabled);
		}

		if ((null != this.sshKeyToolBar) && !this.sshKeyToolBar.isDisposed()) {
			this.sshKeyToolBar.setEnabled(enabled);
		}

		if ((null != this.sshNoPassphraseButton) && !this.sshNoPassphraseButton.isDisposed()) {
			this.sshNoPassphraseButton.setEnabled(enabled);
		}

		if ((null != this.sshPassphraseText) && !this.sshPassphraseText.isDisposed()) {
			// When the tunnel is enabled, the passphrase follows the stored sshKeyHasPassphrase
			// flag, not the checkbox. When that flag is false, this also clears the passphrase
			// text.
			if (enabled) {
				this.setSshKeyPassphraseEnabled(this.sshKeyHasPassphrase);
			} else {
				this.sshPassphraseText.setEnabled(false);
			}
		}

		// Re-applies the SSL state because the allow-invalid-hostnames box depends on whether the
		// tunnel is checked.
		setSslEnabled(this.useSslButton.getSelection());
	}

	/**
	 * Disabling clears the text, so a later readWidgets stores an empty passphrase for the key.
	 */
	final void setSshKeyPassphraseEnabled(boolean enabled) {
		if (enabled) {
			this.sshPassphraseText.setEnabled(true);
			this.sshPassphraseToolBar.setEnabled(true);
		} else {
			this.sshPassphraseText.setText("");
			this.sshPassphraseText.setEnabled(false);
			this.sshPassphraseToolBar.setEnabled(false);
		}
	}

	final void setClientCertEnabled(boolean enabled) {
		this.clientCertPathText.setEnabled(enabled);
		this.clientCertToolBar.setEnabled(enabled);
		// The passphrase text is enabled only when the certificate is on and the no-passphrase box
		// is unchecked. The passphrase toolbar follows the certificate alone.
		this.clientCertPassphraseText.setEnabled(enabled && !this.clientCertNoPassButton.getSelection());
		this.clientCertPassToolBar.setEnabled(enabled);
		this.clientCertNoPassButton.setEnabled(enabled);
	}

	void setClientCertPassphraseEnabled(boolean enabled) {
		if (enabled) {
			this.clientCertPassphraseText.setEnabled(true);
			this.clientCertPassToolBar.setEnabled(true);
		} else {
			this.clientCertPassphraseText.setText("");
			this.clientCertPassphraseText.setEnabled(false);
			this.clientCertPassToolBar.setEnabled(false);
		}
	}

	void setSslEnabled(boolean enabled) {
		// Does nothing until buildSslOptions has created the panel.
		if (this.sslPanel != null) {
			this.acceptAnyCertButton.setEnabled(enabled);
			this.rootCaFileButton.setEnabled(enabled);
			this.osCertButton.setEnabled(enabled);

			// Example: SSL on with the file radio selected enables the path and browse item. SSL
			// on with the OS radio selected, or SSL off, disables both.
			boolean rootCaEnabled = enabled && this.rootCaFileButton.getSelection();
			this.rootCaBrowseItem.setEnabled(rootCaEnabled);
			this.rootCaPathText.setEnabled(rootCaEnabled);
			// The client certificate box can be used only when SSL is on and useSslButton itself
			// is enabled. This keeps it locked while X.509 has disabled useSslButton.
			this.clientCertButton.setEnabled(enabled && this.useSslButton.getEnabled());
			this.setClientCertEnabled(enabled && this.clientCertButton.getSelection());
			// Allowing invalid hostnames can be changed only with SSL on and the SSH tunnel
			// unchecked. When enabled is false, the tunnel button is never read.
			this.allowInvalidHostnamesButton.setEnabled(enabled && !this.sshTunnelButton.getSelection());
			// Keeps the SSL checkbox in step with the state applied, so setSslEnabled(true) also
			// checks the box.
			this.useSslButton.setSelection(enabled);
		}
	}

	private void buildSslTab() {
		Composite panel = new Composite(this.tabFolder, SWT.NONE);
		sslTab.setControl(panel);
		panel.setLayout(GridLayoutBuilder.newLayoutCompact().create());

		// Both branches end in buildSslPanel, so every edition gets the same SSL panel.
		if (EditionState.isEnterprise()) {
			buildEnterpriseSslPanel(panel);
		} else {
			buildSslPanel(panel);
		}

		panel.layout();
	}

	private Composite buildSslPanel(Composite parent) {
		Composite panel = new Composite(parent, SWT.NONE);
		panel.setLayoutData(GridDataBuilder.newBuilder()//
				.grab(true, true)//
				.create());

		panel.setLayout(GridLayoutBuilder.newLayout()//
				.columns(1)//
				.equalWidth(false)//
				.margins(10, 10)//
				.spacing(10, 5)//
				.padding(0, 0, 10, 0)//
				.create());

		this.useSslButton = new Button(panel, SWT.CHECK);
		this.useSslButton.setText("&Use SSL protocol to connect");
		this.useSslButton.addSelectionListener(new OptionToggleListener(this));

		// blank spacing
		new Label(panel, SWT.NONE);

		this.sslPanel = buildSslOptions(panel);
		this.sslPanel.setLayoutData(GridDataBuilder.newBuilder()//
				.grab(true, true)//
				.create());

		// disabled by default
		setSslEnabled(false);
		return panel;
	}

	private Composite buildEnterpriseSslPanel(Composite parent) {
		return buildSslPanel(parent);
	}

	private Composite buildSslOptions(Composite parent) {
		Composite sslOptions = new Composite(parent, SWT.NONE);
		sslOptions.setLayout(GridLayoutBuilder.newLayoutCompact()//
				.margins(0, 0)//
				.columns(3)//
				.create());

		// only accept any server ssl certificate
		this.acceptAnyCertButton = new Button(sslOptions, SWT.RADIO);
		// The three radio buttons share this parent, so SWT lets only one of them be selected.
		// Accept-any starts selected.
		this.acceptAnyCertButton.setLayoutData(GridDataBuilder.newBuilder()//
				.span(3, 1)//
				.create());

		this.acceptAnyCertButton.setText("&Accept any server SSL certificates");
		this.acceptAnyCertButton.setToolTipText("If selected, we won't verify the SSL certificate presented by the server.");
		this.acceptAnyCertButton.setSelection(true);

		// always trust this Root CA
		this.rootCaFileButton = new Button(sslOptions, SWT.RADIO);
		this.rootCaFileButton.setLayoutData(GridDataBuilder.newBuilder()//
				.span(3, 1)//
				.create());

		this.rootCaFileButton.setText("Use own &Root CA file ( --sslCAFile )");

		// The root CA field gets no override item; only the client certificate field offers the
		// X.509 user name override.
		this.rootCaPathText = buildPathField(sslOptions, false);
		this.rootCaPathText.setLayoutData(GridDataBuilder.newBuilder()//
				.offset(15, 0)//
				.align(SWT.FILL, SWT.FILL)//
				.grab(true, false)//
				.span(2, 1)//
				.create());

		ToolBar toolbar = new ToolBar(sslOptions, SWT.FLAT);
		toolbar.setLayoutData(GridDataBuilder.newBuilder()//
				.create());

		this.rootCaBrowseItem = new ToolItem(toolbar, SWT.PUSH);
		this.rootCaBrowseItem.setImage(ImageLoader.getImage(folderIconPath));
		this.rootCaBrowseItem.addSelectionListener(new RootCaBrowseListener(this));

		final ToolItem rootCaInfoItem = new ToolItem(toolbar, SWT.PUSH);
		rootCaInfoItem.setImage(ImageLoader.getImage(infoIconPath));
		rootCaInfoItem.addSelectionListener(new CertFileHelpListener(this, toolbar));

		// A single listener instance is shared by all three root CA radio buttons.
		final EnableFieldsListener l = new EnableFieldsListener(this);

		// trust certificates of the operating system
		this.osCertButton = new Button(sslOptions, SWT.RADIO);
		final GridData osButtonData = GridDataBuilder.newBuilder().span(3, 1).create();
		this.osCertButton.setText("Accept server SSL certificates trusted by the &operating system");
		this.osCertButton.setLayoutData(osButtonData);

		this.acceptAnyCertButton.addSelectionListener(l);
		this.osCertButton.addSelectionListener(l);
		this.rootCaFileButton.addSelectionListener(l);

		new Label(sslOptions, SWT.NONE).setLayoutData(//
				GridDataBuilder.newBuilder()//
						.span(3, 1)//
						.create());

		this.clientCertButton = new Button(sslOptions, SWT.CHECK);
		this.clientCertButton.setLayoutData(GridDataBuilder.newBuilder()//
				.span(3, 1)//
				.create());

		this.clientCertButton.setText("Use Client Certificate ( --sslPEMKeyFile )");
		this.clientCertButton.addSelectionListener(new ChoiceListener(this));

		new Label(sslOptions, SWT.NONE).setText("Client Certificate:");

		this.clientCertPathText = buildPathField(sslOptions, true);
		this.clientCertPathText.setLayoutData(GridDataBuilder.newBuilder()//
				.align(SWT.FILL, SWT.FILL)//
				.grab(true, false)//
				.create());

		this.clientCertToolBar = new ToolBar(sslOptions, SWT.FLAT);
		this.clientCertToolBar.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false));

		final ToolItem clientCertBrowseItem = new ToolItem(this.clientCertToolBar, SWT.PUSH);
		clientCertBrowseItem.setImage(ImageLoader.getImage(folderIconPath));
		clientCertBrowseItem.addSelectionListener(new ClientCertBrowseListener(this));

		final ToolItem clientCertHelpItem = new ToolItem(clientCertToolBar, SWT.PUSH);
		clientCertHelpItem.setImage(ImageLoader.getImage(infoIconPath));
		clientCertHelpItem.addSelectionListener(new ClientCertHelpListener(this));

		// passphrase required to decrypt the client key
		new Label(sslOptions, SWT.NONE).setText("Passphrase:");

		this.clientCertPassphraseText = new Text(sslOptions, SWT.BORDER);
		this.clientCertPassphraseText.setLayoutData(new GridData(SWT.FILL, SWT.TOP, true, false));
		this.clientCertPassphraseText.setEchoChar(echoChar);

		this.clientCertPassToolBar = new ToolBar(sslOptions, SWT.FLAT);
		this.clientCertPassToolBar.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false));

		final ToolItem passEyeItem = new ToolItem(this.clientCertPassToolBar, SWT.PUSH);
		passEyeItem.setImage(ImageLoader.getImage(eyeIconPath));
		passEyeItem.addSelectionListener(new PasswordEchoToggleListener(this, passEyeItem));

		final ToolItem passHelpItem = new ToolItem(this.clientCertPassToolBar, SWT.PUSH);
		passHelpItem.setImage(ImageLoader.getImage(infoIconPath));
		passHelpItem.addSelectionListener(new PasswordHelpListener(this));

		this.clientCertNoPassButton = new Button(sslOptions, SWT.CHECK);
		this.clientCertNoPassButton.setLayoutData(GridDataBuilder.newBuilder()//
				.span(3, 1).create());

		this.clientCertNoPassButton.setText("My client certificate is not protected by a passphrase");
		this.clientCertNoPassButton.addSelectionListener(new InvertedToggleListener(this));

		new Label(sslOptions, SWT.NONE).setLayoutData(GridDataBuilder.newBuilder()//
				.span(3, 1)//
				.create());

		final Composite invalidHostnamesPanel = new Composite(sslOptions, SWT.NONE);
		invalidHostnamesPanel.setLayout(GridLayoutBuilder.newLayoutCompact()//
				.columns(2)//
				.create());

		invalidHostnamesPanel.setLayoutData(GridDataBuilder.newBuilder().span(3, 1).create());

		this.allowInvalidHostnamesButton = new Button(invalidHostnamesPanel, SWT.CHECK);
		this.allowInvalidHostnamesButton.setText("Allow invalid hostnames (--sslAllowInvalidHostnames)");

		WidgetUtils.addNote(invalidHostnamesPanel, "Disables the validation of hostnames in TLS/SSL certificates." + //
																"\n\nAllows MongoChef to connect to MongoDB instances even when the hostnames in their certificates do not match the specified hostnames.\n\n" + //
																"This option is mandatory when also connecting via an SSH tunnel.");

		// setSslInfoVisible shows this link only while X.509 is selected.
		sslInfoLink = new Link(sslOptions, SWT.NONE);
		sslInfoLink.setText("SSL protocol, Root CA validation and Client Certificate are being enforced.\n"
				+ "X.509 based authentication was configured in the <a>Authentication tab</a>.\n"
				+ "SSL protocol is required for X.509 based authentication to succeed.");

		sslInfoLink.addSelectionListener(new DefaultSelectionListener(this));
		sslInfoLink.setLayoutData(GridDataBuilder.newBuilder()//
				.span(3, 1)//
				.create());
		return sslOptions;
	}

	/**
	 * Checks the file, OS and accept-any radios in that order and returns DEFAULT when none is
	 * selected.
	 */
	protected RootCaSource currentX509Source() {
		if (this.rootCaFileButton.getSelection()) {
			return RootCaSource.FROM_FILE;
		}

		if (this.osCertButton.getSelection()) {
			return RootCaSource.FROM_OS;
		}

		if (this.acceptAnyCertButton.getSelection()) {
			return RootCaSource.ACCEPT_ANY;
		}

		return RootCaSource.DEFAULT;
	}

	protected void applyX509Source(RootCaSource src) {
		// A null source is treated as DEFAULT. A source matching none of the three radios leaves
		// all of them unselected and the path controls disabled.
		if (src == null) {
			// fall back to the default source
			applyX509Source(RootCaSource.DEFAULT);
			return;
		}

		final boolean rootFile = RootCaSource.FROM_FILE.equals(src);
		final boolean osRoot = RootCaSource.FROM_OS.equals(src);
		final boolean anyCert = RootCaSource.ACCEPT_ANY.equals(src);

		this.rootCaFileButton.setSelection(rootFile);
		this.osCertButton.setSelection(osRoot);
		this.acceptAnyCertButton.setSelection(anyCert);
		this.rootCaBrowseItem.setEnabled(rootFile);
		this.rootCaPathText.setEnabled(rootFile);
	}

	protected void setOkAndTestEnabled(boolean enabled) {
		// The OK button exists only after createButtonsForButtonBar, so this must not run before
		// the button bar is built.
		this.getButton(IDialogConstants.OK_ID).setEnabled(enabled);
		this.testConnectionButton.setEnabled(enabled);
	}

	/**
	 * Replaces the contents of the existing servers list rather than the list itself, so the
	 * viewer's input stays valid and a refresh is enough. With a null connection the list is left
	 * alone, but the controls are still re-enabled.
	 */
	public void loadServers(DatabaseConnection connection) {
		if (null != connection) {
			this.servers.clear();
			this.servers.addAll(connection.getServers());
			Collections.sort(servers);
			this.membersViewer.refresh(true);
		}

		this.setOkAndTestEnabled(true);
		this.setServerListEnabled(true);
	}

	void setServerListEnabled(boolean enabled) {
		this.membersViewer.getList().setEnabled(enabled);
		this.addMemberButton.setEnabled(enabled);
		this.removeMemberButton.setEnabled(enabled);
		this.discoverButton.setEnabled(enabled);
	}

	public void setTitle(String title) {
		this.setTitle2(title);
	}

	protected void showError(final Exception e) {
		// Example: an Exception "Invalid SSH port number" caused by For input string: "x" shows
		// both messages, separated by a blank line.
		MessageDialog.openError(this.getShell(), "Error",
				e.getMessage() + (e.getCause() != null ? "\n\n" + e.getCause().getMessage() : ""));
	}

	/**
	 * Creates a fresh ProgressTrackerDialog owned by this dialog's shell on each call.
	 */
	protected ProgressTrackerDialog createDialogHelper() {
		return new ProgressTrackerDialog(this.getShell());
	}
}
