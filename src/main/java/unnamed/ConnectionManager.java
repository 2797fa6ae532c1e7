/*
 * Keeps the stored connection configurations and the recent list in a ConnectionStore, and opens
 * connections through the ConnectionManager2 provider. Before any connect, authenticate prompts on
 * the calling UI thread for missing passwords and returns a copy of the configuration. The connect
 * itself then runs either on a NamedThread, whose task posts the result back through the display,
 * or on a cached thread pool whose Futures the progress dialog can cancel. Editing operations show
 * a ConnectionDialog, rewrite the store and then refresh connectionDialog, so they need
 * showConnectionDialog to be open. Outside enterprise edition, external-authentication
 * configurations are hidden from lists and refused by runActionWithReporter.
 */
package unnamed;

import com.google.common.base.Strings;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;
import java.util.Objects;
import java.util.UUID;
import java.util.concurrent.CancellationException;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.SWTError;
import org.eclipse.swt.SWTException;
import org.eclipse.swt.widgets.Shell;
import org.pmw.tinylog.Logger;

/**
 * Manages the stored connection configurations and opens connections to them.
 */
public final class ConnectionManager extends ConnectionService
{

  /**
   * Upper bound on visible entries that recordRecent keeps and getRecentConnections returns.
   */
  public static final int                 MAX_RECENT       = 8;

  static byte[] keyBytes = new byte[16];

  protected List<Future>                  pendingConnections      = new ArrayList<Future>();
  protected List<Future>                  pendingTasks            = new ArrayList<Future>();
  /**
   * Does the actual connecting, closing, URI parsing and describing; RefreshTask reads this field
   * directly.
   */
  protected final ConnectionManager2       connectionProvider;
  /**
   * Runs submitted connect Futures. cancelConnectTasks shuts it down and assigns a new one, so
   * code must read the field at each use rather than keep a reference.
   */
  ThreadPoolExecutor executor           = createExecutor();
  /**
   * Non-null only while showConnectionDialog is inside open(); editById, deleteById, addConnection,
   * moveConnection and addConnections use it and need the dialog open.
   */
  protected ConnectionManagerDialog connectionDialog        = null;

  /**
   * Each getConnections call reloads from this store, so no list is cached in memory.
   */
  private final ConnectionStore           connectionStore   = new ConnectionStore();

  /**
   * Loads the stored configurations once so that ColorStore has every color store id registered
   * before any configuration is shown.
   */
  public ConnectionManager(ConnectionManager2 connectionProvider)
  {
    this.connectionProvider = connectionProvider;
    List<ConnectionInfo> conn = connectionStore.loadConnections();
    ColorStore.registerColors(conn.stream().map(ConnectionInfo::getColorStoreId).collect(Collectors.toList()));
  }

  public List<ConnectionInfo> getConnections()
  {
    // Rereads storage on every call; getByIndex calls it twice per lookup.
    return filterVisible(connectionStore.loadConnections());
  }

  public List<ConnectionInfo> filterVisible(List<ConnectionInfo> connections)
  {
    // In enterprise edition the same list object is returned, while otherwise a new filtered list
    // is built. Either way the elements are the caller's own objects, which recordRecent relies on
    // when it removes them.
    return EditionState.isEnterprise() ? connections : connections.stream()
      .filter(c -> !c.isExternalAuthentication()).collect(Collectors.toList());
  }

  public void clearConnections()
  {
    // Empties only the recent list; stored configurations are kept.
    connectionStore.saveRecentConnections(new ArrayList<>());
  }

  /**
   * @param parentShell
   * @return the connection the user opened in the dialog, or null
   */
  public DatabaseConnection showConnectionDialog(Shell parentShell)
  {
    // A dialog left over from an earlier call is canceled before a new one replaces the field.
    if (connectionDialog != null)
    {
      Logger.warn("MODAL behavior of ConnectionManagerWindow was ignored");
      connectionDialog.cancelPressed();
    }

    try
    {
      connectionDialog = new ConnectionManagerDialog(parentShell, this);
      // Selects the first configuration, or index -1 when none are stored.
      connectionDialog.updateConnectionsAt(getConnections(), getConnections().size() > 0 ? 0 : -1);

      int code = connectionDialog.open();
      // The null check covers a nested showConnectionDialog call, whose finally block clears the
      // field while this open() is still blocked. Any close code other than OK yields null.
      return connectionDialog == null || code != IDialogConstants.OK_ID ? null : connectionDialog.getConnection();
    }
    finally
    {
      // Reset on every exit, including exceptions, so later callers see no dialog open.
      connectionDialog = null;
    }
  }

  @Override
  public void disconnect(DatabaseConnection connInfo)
  {
    // A null connection is ignored instead of being passed to the provider.
    if (connInfo == null) return;
    Logger.debug("closing connection " + connInfo.getConnectionId());
    connectionProvider.close(connInfo);
  }

  /**
   * Checks whether the given connection is still connected and reconnects if needed
   */
  public void refreshAsync(DatabaseConnection existing, final ProgressReporter reporter, ConnectionCallback callback)
  {
    // The liveness check and reconnect run on their own thread; the callback later runs on the
    // default Display's UI thread.
    final Runnable task = new RefreshTask(this, existing, reporter, callback);
    new NamedThread(task, "ConnectionManager::refreshTask").start();
  }

  public ConnectionManager2 getProvider()
  {
    return connectionProvider;
  }


  /**
   * Connects to the given configuration on the calling thread
   */
  public DatabaseConnection connectDirect(ConnectionInfo info) throws ConnectionException2
  {
    // Blocks the calling thread, gives no progress feedback and lets ConnectionException2
    // propagate.
    return connectRaw(info);
  }

  /**
   * Authenticate and connect without blocking on the UI thread.
   */
  public void connectByIdAsync(UUID id, Shell parent, ConnectionCallback callback)
  {
    ConnectionInfo info = null;
    ConnectionInfo match = findById(id);
    if (match != null)
    {
      // The password prompts open dialogs on the calling thread, which therefore has to be the SWT
      // UI thread.
      info = authenticate(match, parent);
    }

    // Reached when no stored configuration has this id or the user canceled a prompt. The manager
    // dialog is then shown synchronously, and its result, possibly null, goes to the callback with
    // a null original connection.
    if (info == null)
    {
      // not found or user canceled, show dialog
      callback.onResult(null, showConnectionDialog(parent));
      return;
    }

    // existing is null here, so both notifiers pass null as the callback's first argument.
    final Runnable task = createConnectTask(info, null, parent, callback);
    new NamedThread(task, "ConnectionManager::connectTask").start();
  }

  public void connectAsync(ConnectionInfo config, Shell parent, ConnectionCallback callback)
  {
    // use config if no match is found
    ConnectionInfo match = findById(config.getId());
    // Prefers the stored configuration with the same id. The placeholder connection given to the
    // callback is still built from the config argument.
    if (match == null)
    {
      match = config;
    }

    ConnectionInfo info = authenticate(match, parent);
    DatabaseConnection conn = new DatabaseConnection(config, null, null);

    // On cancel the callback still runs, asynchronously on the UI thread, rather than being
    // skipped.
    if (info == null)
    {
      // user canceled
      parent.getDisplay().asyncExec(new ConnectFailureCallbackTask(this, callback, conn, info));
      return;
    }

    final Runnable task = createConnectTask(info, conn, parent, callback);

    new NamedThread(task, "ConnectionManager::connectTask").start();
  }

  private Runnable createConnectTask(ConnectionInfo info, DatabaseConnection existing, Shell parent, ConnectionCallback callback)
  {
    return new ConnectTask(this, info, parent, callback, existing);
  }

  public ConnectionInfo findById(UUID id)
  {
    // A null id matches the first configuration whose connectionId is null; any other id uses
    // equals. The search covers only visible configurations in stored order, and null is returned
    // when nothing matches.
    for (ConnectionInfo ci : getConnections())
    {
      if ((id == null && ci.connectionId == null) || (ci.connectionId != null && ci.connectionId.equals(id)))
      {
        return ci;
      }
    }

    return null;
  }

  @Override
  ConnectionInfo getByIndex(int idx) {
    // An index at or past the size yields null; a negative index reaches List.get, which throws
    // IndexOutOfBoundsException.
    if (idx >= getConnections().size()) {
      return null;
    }
    return getConnections().get(idx);
  }

  @Override
  Future runAction(ConnectionInfo configInfo, ConnectMode action) {
			// Passes no reporter, so openSession tries to create a default progress dialog.
			return runActionWithReporter(configInfo, action, null);
  }

	@Override
	Future runActionWithReporter(ConnectionInfo info, ConnectMode action, ProgressReporter reporter) {
    // Telemetry is recorded before any check, so refused and canceled attempts are recorded too.
    Telemetry.INSTANCE.recordWithDocument(TelemetryEvent.CONNECT,
      Telemetry.INSTANCE.connectionInfo(info, action));
    Shell parent = getParentShell();
    if (null == parent) throw new NullPointerException("Failed to select a parent shell.");

    // External-authentication configurations are refused outside enterprise edition, returning
    // null just as a canceled prompt does.
    if (info.isExternalAuthentication() && !EditionState.isEnterprise()) {
      return null;
    }
			ConnectionInfo conn = authenticate(info, parent);

			if (conn == null) {
				return null;
			}

      // Only CONNECT and DIRECT_CONNECT update the recent list, and they record the original
      // configuration, not the authenticated copy.
      if (action == ConnectMode.CONNECT || action == ConnectMode.DIRECT_CONNECT) {
        recordRecent(info);
      }

			// The Future yields a DatabaseConnection or null. connectAndCheck swallows connect
			// errors and closes the connection when cancelConnectTasks has interrupted the pool
			// thread.
			return executor.submit(() -> connectAndCheck(conn, reporter));
	}

  private Shell getParentShell()
  {
    Shell parent;
    // Uses the open manager dialog's shell when there is one. Otherwise every call creates a fresh
    // top-level Shell, which SWT allows only on the UI thread.
    if (connectionDialog != null && connectionDialog.getShell() != null)
    {
      parent = connectionDialog.getShell();
    }
    else
    {
      parent = new Shell(SWT.NONE);
    }

    if (parent == null)
    {
      Logger.warn("Failed to find a parent Shell");
    }

    return parent;
  }


  @Override
  Future runWithReporter(ConnectionInfo conn, ProgressReporter reporter)
  {
    Shell parent = getParentShell();
    final ProgressReporter progress = reporter;
    if (null == parent) {
      Logger.error("Failed to select a parent shell.");
      return null;
    }

    // Replica set discovery needs MULTI mode and at least one seed server. Without either, a
    // message is shown and null is returned before any password prompt.
    if (!conn.getConnectionMode().equals(ServerType2.MULTI))
    {
      MessageDialog.openError(parent, "Replica Set Discovery", "Enable Replica Set support to proceed.");
      return null;
    }

    if (conn.getServers().isEmpty())
    {
      MessageDialog.openInformation(parent, "Replica Set Discovery",
        "The Replica Set Member Discovery feature needs at least one seed server to work.\n\n" +
          "Please add at least one replica set member to the list.");
      return null;
    }

    ConnectionInfo info = authenticate(conn, parent);

    if (info == null)
    {
      // user canceled out of authentication
      // return null to indicate failure
      return null;
    }

    // Unlike connectAndCheck, a ConnectionException2 returns null at once, without the interrupt
    // check.
    return executor.submit(() -> {
      DatabaseConnection connection = null;
      try
      {
        connection = openSession(info, progress);
      }
      catch (ConnectionException2 ce)
      {
        return null;
      }
      return closeIfInterrupted(connection);
    });
  }

  private DatabaseConnection closeIfInterrupted(DatabaseConnection connection)
  {
    // isInterrupted reads the flag without clearing it. When the flag is set, the connection is
    // closed and null is returned, and a failure to close is logged but not rethrown.
    if (Thread.currentThread().isInterrupted()) {
      Logger.debug("Connection thread interrupted, closing {0}",  connection);
      try
      {
        disconnect(connection);
        connection = null;
      } catch (Throwable e)
      {
        Logger.warn(e);
      }
    }
    return connection;
  }

  /**
   * Collects missing passwords before attempting to connect.
   * If authentication is needed, prompts the user unless they click Cancel to abort the request.
   * @param config a complete connection configuration
   * @param parent
   * @return a copy of the input configuration, with any passwords entered in a prompt; null if the user canceled.
   */
  public ConnectionInfo authenticate(ConnectionInfo config, Shell parent)
  {
    char[] initPass = config.getPassword();
    char[] sshPassword = config.getSshPassword();
    char[] sshKeyPassword = config.getSshKeyPassword();
    char[] clientCertPassword = config.getClientCertPassword();

    // Each flag is true when the stored secret is null or has zero length. The flags must be
    // computed before the arrays are overwritten below, because a space-filled array counts as
    // non-empty.
    boolean passReq = (initPass == null || initPass.length == 0);
    boolean sshPasswordReq = ((sshPassword == null) || (sshPassword.length == 0));
    boolean sshKeyPasswordReq = ((sshKeyPassword == null) || (sshKeyPassword.length == 0));
    boolean clientCertPasswordReq = ((clientCertPassword == null) || (clientCertPassword.length == 0));

    // clear memory -- only whether a password is set is needed here
    if (initPass != null) Arrays.fill(initPass, ' ');
    if (sshPassword != null) Arrays.fill(sshPassword, ' ');
    if (sshKeyPassword != null) Arrays.fill(sshKeyPassword, ' ');
    if (clientCertPassword != null) Arrays.fill(clientCertPassword, ' ');

    // Stays null until a prompt needs it, so at most one copy is made. The fallback at the end
    // copies config when nothing was prompted, so the returned object is never the input.
    ConnectionInfo newConfig = null;

    /* SSH requests passwords first, if both are needed */
    if (config.isUseSsh())
    {
      // SSH prompts come first. Password mode asks when no SSH password is stored and a user name
      // is set; private-key mode asks only when the passphrase option is on, none is stored and a
      // key path is set.
      switch(config.getSshAuthMode())
      {
        case PASSWORD:
        {
          if (sshPasswordReq && !Strings.isNullOrEmpty(config.getSshUserName()))
          {
            newConfig = new ConnectionInfo(config);

            PasswordInputDialog passwordDialog = new PasswordInputDialog(
              parent, "Authentication: SSH Tunnel",
              String.format("Please provide the password for the SSH tunnel:%n%nUser: %s%n%nYour password will be used to connect to:%nSSH Server: %s%n%nPassword (it will not be stored):",
                config.getSshUserName(),
                config.getSshAddress()), "", null);

            // A return code of 1, JFace's CANCEL_ID, aborts the whole authentication with null and
            // drops any passwords entered in earlier prompts.
            if (1 == passwordDialog.open())
            {
              // user canceled authentication
              return null;
            }

            // confirmed authentication; add password
            newConfig.setSshPassword(passwordDialog.getPassword(), false);
            // Clears the dialog's own password buffer once the value has been stored in newConfig.
            passwordDialog.clearPassword();
          }
          break;
        }
        case PRIVATE_KEY:
        {
          if (config.isUseSshKeyPassword() && sshKeyPasswordReq && !Strings.isNullOrEmpty(config.getSshPrivateKeyPath()))
          {
            newConfig = new ConnectionInfo(config);

            PasswordInputDialog passwordDialog = new PasswordInputDialog(
              parent, "Authentication: SSH Tunnel",
              String.format("Please provide the passphrase for the SSH private key:%n%nPrivate Key: %s%nUser: %s%n%nYour password will be used to connect to:%nSSH Server: %s%n%nPassword (it will not be stored):",
                config.getSshPrivateKeyPath(),
                config.getSshUserName(),
                config.getSshAddress()), "", null);

            if (1 == passwordDialog.open())
            {
              // user canceled authentication
              return null;
            }

            // confirmed authentication; add password
            newConfig.setSshKeyPassword(passwordDialog.getPassword(), false);
            passwordDialog.clearPassword();
          }
          break;
        }
        default:
          // do nothing
      }
    }

    // NORMAL and LDAP prompt the same way, when no password is stored and a user name is set, and
    // differ only in dialog title and text. Other modes prompt for nothing.
    switch (config.getAuthenticationMode())
    {
    case NORMAL:
    {
      if (passReq && !Strings.isNullOrEmpty(config.getUserName()))
      {
        // clone config
        if (null == newConfig)
        {
          newConfig = new ConnectionInfo(config);
        }

        PasswordInputDialog passwordDialog = new PasswordInputDialog(
          parent, "Authentication: Database",
          String.format("Please provide the password to connect to your MongoDB:%n%nUser: %s%n%nYour password will be used to connect to:%nServer: %s%nDatabase: %s%n%nPassword (it will not be stored):",
            config.getUserName(),
            config.getServerList(),
            config.getAuthSource()), "", null);

        if (1 == passwordDialog.open())
        {
          // user canceled authentication
          return null;
        }

        // confirmed authentication; add password
        newConfig.setPassword(passwordDialog.getPassword(), false);
        passwordDialog.clearPassword();
      }

      break;
    }

    case LDAP:
    {
      if (passReq && !Strings.isNullOrEmpty(config.getUserName()))
      {
        // clone config
        if (null == newConfig)
        {
          newConfig = new ConnectionInfo(config);
        }

        PasswordInputDialog passwordDialog = new PasswordInputDialog(
            parent, "Authentication: LDAP",
            String.format("Please provide the password to connect to your MongoDB:%n%nUser: %s%n%nYour password will be used to connect to:%n%s%n%nPassword (it will not be stored):",
              config.getUserName(),
              config.getServerList()), "", null);

        if (1 == passwordDialog.open())
        {
          // user canceled authentication
          return null;
        }

        // confirmed authentication; add password
        newConfig.setPassword(passwordDialog.getPassword(), false);
        passwordDialog.clearPassword();
      }

      break;
    }

    default:
      // do nothing
    }

    // The client certificate password is asked last, and only when SSL is on, the certificate
    // password option is enabled, no password is stored and a certificate path is set.
    if (config.isUseSsl() && config.isUseClientCertPassword() && clientCertPasswordReq && !Strings.isNullOrEmpty(config.getClientCertPath()))
    {
      if (null == newConfig)
      {
        newConfig = new ConnectionInfo(config);
      }

      PasswordInputDialog passwordDialog = new PasswordInputDialog(
        parent, "SSL - Client-side Certificate",
        String.format("Please provide the password for your Client Certificate:%n%nClient Certificate:%s%n%nYour Client Certificate will be used to connect to:%n%s%n%nPassword (it will not be stored):",
          config.getClientCertPath(),
          config.getServerList()), "", null);
      if (1 == passwordDialog.open())
      {
        // user canceled authentication
        return null;
      }
      newConfig.setClientCertPassword(passwordDialog.getPassword(), false);
      passwordDialog.clearPassword();
    }
    
    if (null == newConfig)
    {
      newConfig = new ConnectionInfo(config);
    }
    // keep the color store id of the original config
    newConfig.setColorStoreId(config.getColorStoreId());
    return newConfig;
  }

  public void promptDatabasePassword(ConnectionInfo config, Shell parent)
  {
    PasswordInputDialog passwordDialog = new PasswordInputDialog(
        parent, "Authentication: Database",
        String.format("Please provide the password for the database:%n%nServer: %s%nDatabase: %s%nUser: %s%n%nPassword (it will not be stored):",
          config.getServerList(),
          config.getAuthDatabase(),
          config.getUserName()), "", null);

      if (1 == passwordDialog.open())
      {
        // user canceled authentication
        return;
      }

  }

  @Override
  void refresh()
  {
    // Opens the new-connection dialog prefilled from a default ConnectionInfo and stores the
    // result only on OK.
    addConnection(new ConnectionInfo());
  }

	@Override
	public DatabaseConnection openConnection(UUID connId, Shell parent){
		// Returns null when the id is unknown, when the action is refused or canceled, when the
		// progress dialog closes with a nonzero code, or when the Future fails.
		ConnectionInfo connectTo = findById(connId);
		if (connectTo == null) return null;
		DatabaseConnection cm = null;

		ProgressTrackerDialog progress = createProgressDialog(parent);
		progress.setConnectingTo(connectTo);
		progress.setAutoOpen(false);
		progress.setTitle("Recent Connections");

		Future task = runActionWithReporter(connectTo, ConnectMode.DIRECT_CONNECT, progress);
		if (task == null) {
			// A refused or canceled start still stops any connect left running in the pool.
			if (hasRunningConnectTasks()) cancelConnectTasks();
			return null;
		}

		// open() blocks the UI thread until the dialog closes; only a return code of 0, JFace's
		// OK_ID, goes on to read the Future.
		progress.setBlockOnOpen(true);
		int close = progress.open();
		
		if (0 != close)
		{
			return null;
		}
		
		try
		{
			// Blocks until the pool task finishes. Interruption, failure or cancellation leave cm
			// null.
			cm = (DatabaseConnection) task.get();
		}
		catch (InterruptedException | ExecutionException | CancellationException e)
		{
		}
		
		return cm;
		
	}

  /**
   * Open the connection dialog for editing
   * @param id
   */
  @Override
  void editById(UUID id)
  {
    // A null id makes id.equals throw NullPointerException. The match is by getId(), while the
    // store update below looks up editMe.connectionId and copies the edited values into that entry
    // in place.
    ConnectionInfo editMe = getConnections().stream().filter(ci -> id.equals(ci.getId())).findFirst().orElse(null);
    if (null == editMe) return;

    ConnectionDialog cd = new ConnectionDialog(getParentShell(), this);
    cd.setTitle("Edit Connection");
    try
    {
      // openConnection may reject the configuration with IllegalArgumentException; its message is
      // shown and editing stops.
      cd.openConnection(editMe);
    } catch (IllegalArgumentException e)
    {
      MessageDialog.openError(getParentShell(), "Error", e.getMessage());
      return;
    }

    int confirm = cd.open();

    if (IDialogConstants.OK_ID != confirm)
    {
      return;
    }

    ConnectionInfo editedCopy = cd.buildConnection();
    // Passwords are cleared from the dialog once buildConnection has produced the copy.
    cd.clearPasswords();
    connectionStore.updateConnections(map -> {
      map.get(editMe.connectionId).copyFrom(editedCopy);
      return map.values();
    });
    // Needs the manager dialog open, since connectionDialog is null otherwise.
    connectionDialog.setConnectionsAndSelect(getConnections(), editMe);
  }

  @Override
  void deleteById(UUID id)
  {
    // Keeps every configuration whose connectionId differs. Because Objects.equals treats two
    // nulls as equal, a null id removes the entries with a null connectionId.
    connectionStore.updateConnections(m -> m.values().stream().filter(v -> !Objects.equals(v.connectionId, id)).collect(Collectors.toList()));
    connectionDialog.updateConnections(getConnections());
  }

  @Override
  void duplicateById(UUID id)
  {
    ConnectionInfo copyMe = null;
    for(ConnectionInfo ci : getConnections())
    {
      if (id.equals(ci.getId()))
      {
        copyMe = ci;
        break;
      }
    }
    if (null == copyMe) return;

    // clones config and adds it to the connections
    ConnectionInfo clonedConn = new ConnectionInfo(copyMe);
    // The copy gets a fresh random id and a "Copy of" name. It then goes through the
    // new-connection dialog, so it is stored only if the user confirms.
    clonedConn.setId(UUID.randomUUID());
    clonedConn.name = "Copy of "+ clonedConn.name;
    addConnection(clonedConn);
  }

  @Override
  void cancelConnectTasks()
  {
    Logger.debug("Shutting down connections in progress");
    // shutdownNow interrupts running pool threads and drops queued tasks, and the interrupted
    // tasks close their connection in closeIfInterrupted. The new executor lets later submissions
    // still run.
    executor.shutdownNow();
    executor = createExecutor();

  }

  @Override
  boolean hasRunningConnectTasks()
  {
    // Counts only threads of the current executor; threads of an executor already shut down by
    // cancelConnectTasks are not included.
    return executor.getActiveCount() > 0;
  }

  private void addConnection(ConnectionInfo clonedConn)
  {
    ConnectionDialog cd = new ConnectionDialog(getParentShell(), this);
    cd.setTitle("New Connection");
    cd.openConnection(clonedConn);
    int option = cd.open();

    if (IDialogConstants.OK_ID != option)
    {
      return;
    }

    ConnectionInfo newConn = cd.buildConnection();
    cd.clearPasswords();

    // New configurations go to the front of the stored list; the manager dialog, which must be
    // open, then selects them.
    connectionStore.updateConnections(collection ->
      Stream.concat(Stream.of(newConn), collection.values().stream()).collect(Collectors.toList()));
    connectionDialog.setConnectionsAndSelect(getConnections(), newConn);
  }

  @Override
  int countConnections()
  {
    return getConnections().size();
  }

  @Override
  void moveConnection(ConnectionInfo connection, UUID id, boolean afterActive)
  {
    ConnectionInfo activeConn = null;
    List<ConnectionInfo> toSave = null;

    // Works on the unfiltered stored list, so hidden configurations keep their positions. The
    // target is found with indexOf and therefore depends on ConnectionInfo equality against the
    // freshly loaded entries.
    List<ConnectionInfo> connections = connectionStore.loadConnections();
    for(ConnectionInfo ci : connections)
    {
      if (id.equals(ci.getId()))
      {
        activeConn = ci;
        break;
      }
    }

    if (null == activeConn) return; // id did not match an active connection

    int targetIdx = connections.indexOf(connection);
    int sourceIdx = connections.indexOf(activeConn);

    if (targetIdx < 0 || sourceIdx < 0) return;

    toSave = connections;
    // Inserts first, then removes the old slot, shifting it by one when the insert landed at or
    // before it. With [A,B,C] and C moved before A: the insert at 0 gives [C,A,B,C], and remove(3)
    // gives [C,A,B]. With A moved after C: the insert at 3 gives [A,B,C,A], and remove(0) gives
    // [B,C,A].
    toSave.add(afterActive? targetIdx+1 : targetIdx, activeConn);
    if (sourceIdx < targetIdx)
    {
      toSave.remove(sourceIdx);
    }
    else
    {
      toSave.remove(sourceIdx+1);
    }

    connectionStore.saveConnections(toSave);
    connectionDialog.setConnectionsAndSelect(toSave, activeConn);
  }

  @Override
  ConnectionInfo parseUri(String name) {
    return connectionProvider.parseUri(name);
  }

  @Override
  List parseUris(String name) {
    return connectionProvider.parseUris(name);
  }

  @Override
  String describe(ConnectionInfo target, boolean includePassword, boolean includeExtensions)
  {
    return connectionProvider.describe(target, includePassword, includeExtensions);
  }

  @Override
  String describeAll(Collection connections, boolean includePassword, boolean includeExtensions)
  {
    return connectionProvider.describeAll(connections, includePassword, includeExtensions);
  }

  /**
   * Moves the configuration to the front of the recent connections, keeping at most MAX_RECENT visible ones.
   * @param configInfo
   */
  private void recordRecent(ConnectionInfo configInfo)
  {
    List<ConnectionInfo> connections = connectionStore.loadRecentConnections();

    // Dropping any entry with the same connectionId keeps one entry per id, and null ids match
    // each other.
    connections.removeIf(c -> Objects.equals(c.connectionId, configInfo.connectionId));
    connections.add(0, configInfo);
    // Removes the visible entry at position MAX_RECENT until at most MAX_RECENT visible entries
    // remain, and never removes hidden ones. With 9 visible entries the ninth is removed, leaving
    // 8.
    while (filterVisible(connections).size() > MAX_RECENT) {
      connections.remove(filterVisible(connections).get(MAX_RECENT));
    }

    connectionStore.saveRecentConnections(connections);
  }

  public Collection<ConnectionInfo> getRecentConnections()
  {
    // Returns at most MAX_RECENT visible entries, newest first.
    return filterVisible(connectionStore.loadRecentConnections()).stream().limit(MAX_RECENT).collect(Collectors.toList());
  }

  /**
   * Returns null if the connection fails or the thread was interrupted
   */
  DatabaseConnection connectAndCheck(ConnectionInfo config, ProgressReporter progress)
  {
    DatabaseConnection conn = null;
    try
    {
      conn = openSession(config, progress);
    } catch (ConnectionException2 e)
    {
      // ignore for now
    }

    // Also runs after a failed connect; when the thread is interrupted and conn is null,
    // disconnect ignores it.
    return closeIfInterrupted(conn);
  }


  public DatabaseConnection connectByName(String connectName) throws ConnectionException2
  {
    ConnectionInfo info = null;
    // Takes the first visible configuration whose name matches exactly and connects on the calling
    // thread; returns null when no name matches.
    for(ConnectionInfo ci : getConnections())
    {
      if (ci.getName().equals(connectName))
      {
        info = ci;
        break;
      }
    }

    if (info == null) return null;

    return connectRaw(info);
  }

  @Override
  public void addConnections(List connections)
  {
    // Puts the given configurations in front of the stored ones, then needs the manager dialog
    // open to show and select them.
    connectionStore.updateConnections(c -> Stream.concat(connections.stream(),
      c.values().stream()).collect(Collectors.toList()));

    connectionDialog.updateConnections(getConnections());
    connectionDialog.selectConnections(connections);
    connectionDialog.refreshLayout();
  }

  /**
   * Connect and provide no feedback
   */
  final DatabaseConnection connectRaw(ConnectionInfo config) throws ConnectionException2
  {
    return connectionProvider.connectSimple(config);// throws exception
  }

  /**
   * Opens a session, creating a default progress dialog when no reporter is given.
   */
  private DatabaseConnection openSession(ConnectionInfo conn, ProgressReporter progress) throws ConnectionException2
  {
    ProgressReporter progressReporter = progress;
    // A default dialog is only created and configured here, not opened. SWT throws SWTException
    // when a Shell is created off the UI thread, and in that case the null reporter is passed on.
    if (progress == null) {
      try
      {
        Logger.warn("No progress tracker: Providing default ProgressTrackerDialog");
        progressReporter = createProgressDialog(getParentShell());
        ((ProgressTrackerDialog) progressReporter).setConnectingTo(conn);
      }
      catch (SWTException | SWTError e)
      {
        Logger.error(e, "Failed to get a Shell for a default ProgressTrackerDialog. ");
      }
    }
    return connectionProvider.connectWithProgress(conn, progressReporter);
  }

  private ThreadPoolExecutor createExecutor()
  {
    // newCachedThreadPool returns a ThreadPoolExecutor, which makes the cast hold. Threads are
    // created as needed, each named, and idle ones are reused.
    return (ThreadPoolExecutor) Executors.newCachedThreadPool(r -> new NamedThread(r, "Connection Manager Thread"));
  }

  private ProgressTrackerDialog createProgressDialog(Shell parent) {
    ProgressTrackerDialog progress = new ProgressTrackerDialog(parent);

    // Canceling any progress dialog cancels every connect in the pool, not just the one it tracks.
    progress.addCancelListener((ShutdownHook) () -> cancelConnectTasks());

    return progress;
  }
}
