/*
 * Static helpers that turn a connection's settings into ToolArgument lists for host, SSH tunnel,
 * authentication and SSL options, and render argument lists as the strings passed to an
 * executable. hostArgs is the only helper that opens resources: it returns them together with a
 * cleanup action that the caller must run once the tool has finished.
 */
package unnamed;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.stream.Collectors;

import org.apache.commons.math3.util.Pair;
import org.pmw.tinylog.Logger;

public class ToolArgs {

    /**
     * Expects the connection to list at least one server, since it reads the first one. The
     * returned Pair holds the cleanup Runnable first and the argument list second.
     */
    static Pair hostArgs(final Tool tool, final ConnectionInfo connection, final boolean isSingleHost) {

        final List args = new ArrayList();
        List<ConnectOptions> hosts = connection.getServers();
        if(isSingleHost) {
            // In single-host mode only the first configured server is used, and only that server
            // gets a tunnel.
            hosts = Collections.singletonList(hosts.get(0));
        }

        // connection args
        Runnable cleanup = () -> {};
        if(connection.isUseSsh()) {
            final List<PortForwarder> tunnels = hosts.stream()
                    .map(server -> {
                        PortForwarder p = null;
                        try {
                            // A server whose tunnel fails is logged and dropped, so the remaining
                            // servers can still be used.
                            p = SshSessionManager.openPortForward(connection, server.getHost(), server.getPort());
                        } catch (SshException ex) {
                            Logger.warn(ex, "failed to open tunnel to {0}:{1}", server.getHost(), server.getPort());
                        }
                        return p;
                    })
                    .filter(p -> p != null)
                    .collect(Collectors.toList());
            if(tunnels.isEmpty()) {
                throw new CommandException("SSH tunnel could not be created to ANY server");
            }

            // Closes every tunnel that was opened; a RuntimeException while closing one is logged
            // at debug level and does not stop the others from closing.
            cleanup = () -> tunnels.forEach(
                p -> {
                    try {
                        p.close();
                    } catch (RuntimeException e) {
                        Logger.debug(e);
                    }
                }
            );

            // Each server is replaced by the local end of its tunnel, so the tool connects through
            // the forwarded ports.
            hosts = tunnels.stream()
                    .map(p -> new ConnectOptions("localhost", p.getLocalPort()))
                    .collect(Collectors.toList());

        }

        // Several hosts go into one --host value, joined with commas in each server's toHostPort
        // form; a single host gets separate --host and --port arguments.
        if(hosts.size() > 1) {
            // multiple host:port pairs
            final String hostList = String.join(",",
                hosts.stream()
                    .map(ConnectOptions::toHostPort)
                    .collect(Collectors.toList())
            );
            args.add(new ToolArgument(tool, "--host", hostList));
        } else {
            ConnectOptions server = hosts.get(0);
            args.add(new ToolArgument(tool, "--host", server.getHost()));
            args.add(new ToolArgument(tool, "--port", server.getPort() + ""));
        }

        return new Pair(cleanup, args);
    }

    static List authArgs(Tool tool, ConnectionInfo connection, boolean usePassword) {
        // auth args
        final List args = new ArrayList();
        String authDb = connection.getAuthSource();
        // An empty authentication source adds no --authenticationDatabase argument.
        if(!authDb.isEmpty()) {
            args.add(new ToolArgument(tool, "--authenticationDatabase", authDb));
        }

        String authenticationMechanism;
        switch(connection.getAuthenticationMode()) {
            case X509:
                authenticationMechanism = "MONGODB-X509";
                break;
            case LDAP:
                authenticationMechanism = "PLAIN";
                break;
            case KERBEROS:
                authenticationMechanism = "GSSAPI";
                break;
            case NORMAL:
                // The password mechanism depends on the tool's major version: below 3 it is
                // MONGODB-CR, and 3 or higher gives SCRAM-SHA-1.
                authenticationMechanism = tool.version.first < 3 ? "MONGODB-CR" : "SCRAM-SHA-1";
                break;
            default:
                authenticationMechanism = "";
                break;
        }

        // With any other mode the mechanism stays empty, and no mechanism, user name or password
        // argument is added.
        if(!authenticationMechanism.isEmpty()) {

            final String userName = connection.getUserName();
            args.add(new ToolArgument(tool, "--authenticationMechanism", authenticationMechanism));
            if(!userName.isEmpty()) {
                args.add(new ToolArgument(tool, "--username", userName));
                // The password is only added when the caller allows it and the connection has one;
                // a user name alone still produces --username.
                if(usePassword && connection.hasPassword()) {
                    args.add(new ToolArgument(tool, "--password", new String(connection.getPassword())));
                }
            }
        }

        return args;
    }

    static List sslArgs(Tool tool, ConnectionInfo connection, boolean usePassword) {
        // ssl args
        final List args = new ArrayList();
        // SSL off means an empty list, and none of the SSL options below are added.
        if(connection.isUseSsl()) {
            args.add(new ToolArgument(tool, "--ssl"));
            switch(connection.getCertPreference()) {
                case FROM_OS:
                    try {
                        String cert = connection.getCertificateFilePath();
                        Logger.debug("Using certificate extracted from OS store: {0}", cert);
                        args.add(new ToolArgument(tool, "--sslCAFile", cert));
                    } catch (RuntimeException e) {
                        // If the certificate cannot be written to a file, the error is logged and
                        // no CA file argument is added.
                        Logger.error(e, "Failed to extract certificate into temporary file");
                    }
                    break;
                case FROM_FILE:
                    args.add(new ToolArgument(tool, "--sslCAFile", connection.getRootCaCertPath()));
                    break;
                case ACCEPT_ANY:
                default:
                    try {
                        // The tool can reject this flag with UnsupportedOptionException; the
                        // warning is logged and the other SSL arguments are still added.
                        args.add(new ToolArgument(tool, "--sslAllowInvalidCertificates"));
                    } catch (UnsupportedOptionException ex) {
                        Logger.warn(ex);
                    }
                    break;
            }

            if(connection.isSslInvalidHostNameAllowed()) {
                try {
                    args.add(new ToolArgument(tool, "--sslAllowInvalidHostnames"));
                } catch (UnsupportedOptionException ex) {
                    Logger.warn(ex);
                }
            }

            String clientCert = connection.getClientCertPath();
            if(!com.google.common.base.Strings.isNullOrEmpty(clientCert)) {
                args.add(new ToolArgument(tool, "--sslPEMKeyFile", clientCert));
                if(connection.isUseClientCertPassword()) {
                    // The client-key password needs both the connection setting and the caller's
                    // permission; without permission only a warning is logged.
                    if(usePassword) {
                        args.add(new ToolArgument(tool, "--sslPEMKeyPassword",
                            new String(connection.getClientCertPassword())));
                    } else {
                        Logger.warn("--sslPEMKeyPassword is required but configured to NOT be provided");
                    }
                }
            }
        }

        return args;
    }

    static List toKeyValueArgs(List options, final String separator) {
        return (List) options.stream()
                .map((option) -> {
                    // Example, with separator "=": a --host option with argument a becomes
                    // --host=a, and a flag stays as its bare name.
                    return ((CommandArgument) option).getName() + (((CommandArgument) option).hasArgument() ? separator + ((CommandArgument) option).getArgument() : "");
                })
                .collect(Collectors.toList());
    }

    static List flattenArgs(List options) {
        // Starts with room for two strings per option, a name and an argument, so a typical list
        // does not have to grow.
        final ArrayList<String> list = new ArrayList<>(options.size() * 2);
        options.forEach(option -> {
            list.add(((CommandArgument) option).getName());
            if (((CommandArgument) option).hasArgument()) {
                list.add(((CommandArgument) option).getArgument());
            }
        });
        return list;
    }
}
