/*
 * Holds one database connection's settings (servers, credentials, SSH tunnel, SSL certificates,
 * Kerberos and display options) and moves them to and from XML through XStream. Secret values such
 * as the passwords and the connection URI are kept only as AES output: setters turn each char into
 * two bytes with toBytes and pass them to encrypt, and getters reverse this with decrypt and
 * toChars. Identity for equals and hashCode is connectionId alone, while uniqueId and colorStoreId
 * are random for every new instance. The describe family builds user-facing labels, and
 * buildSearchText feeds matchesAllTerms for filtering.
 */
package unnamed;

import com.google.common.base.Strings;
import com.thoughtworks.xstream.XStream;
import com.thoughtworks.xstream.XStreamException;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Objects;
import java.util.Set;
import java.util.UUID;
import java.util.stream.Collectors;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.SecretKeySpec;

import lombok.SneakyThrows;

import org.pmw.tinylog.Logger;

@SuppressWarnings({"unused", "UnusedReturnValue", "WeakerAccess"})
public class ConnectionInfo
{
    // Random for every instance, including copies; getConnectionKey falls back to it when the SSH
    // key file has no modification time.
    public final UUID uniqueId = UUID.randomUUID();

    private final static String legacyVersion = "1.0.0";
    private final static String currentVersion = "1.0.1";
    static final Integer blockSize = 16;

    UUID connectionId = null;

    String name = "";

    // A raw list whose elements are read as ConnectOptions; the single-value accessors below use
    // only element 0.
    List servers = Collections.singletonList(new ConnectOptions("localhost", 27017));

    String authDatabase = "admin";
    String userName = "";

    // AES output of the password's toBytes form; an empty array means no password is stored, which
    // is what hasPassword tests.
    byte[] encryptedPassword;
    byte[] connectionUri;

    boolean persistPassword = false;

    boolean useSsh = false;

    String sshAddress = "";

    int sshPort = 22;

    String sshUserName = "";

    byte[] encryptedSshPassword = null;

    CredentialType sshAuthMode = CredentialType.PASSWORD;

    boolean useSsl;

    String sshPrivateKeyPath = "";


    byte[] encryptedSshKeyPassword = null;

    boolean useSshKeyPassword = true;

    int timeout = defaultTimeout();

    private static int defaultTimeout()
    {
        return 0;
    }

    ServerType2 connectionMode = ServerType2.DEFAULT;

    ReadPreference2 readPreference = ReadPreference2.DEFAULT;

    String[] visibleDatabases = new String[0];

    AuthMechanism authenticationMode = AuthMechanism.getDefault();

    // Starts as "mongodb"; hasCustomKerberosService compares against that same default.
    String kerberosServiceName = defaultKerberosServiceName();
    String kerberosRealm = "";
    String kerberosKdc = "";

    // Key passed to ColorStore.forId; copyFrom leaves it alone, so a copy gets its own store with
    // the original's colors copied in.
    UUID colorStoreId = UUID.randomUUID();


    String rootCaCertPath = "";
    String clientCertPath = "";

    byte[] encryptedClientCertPassword = null;
    boolean useClientCertPassword = true;

    boolean allowInvalidHostName = false;

    @SuppressWarnings("WeakerAccess")
    protected ConnectionSource connectionState = ConnectionSource.EMPTY;

    // True whenever SSH is in use, regardless of allowInvalidHostName.
    public boolean isSslInvalidHostNameAllowed()
    {
        return isUseSsh() || allowInvalidHostName;
    }


    // Cache filled by getCertificateFilePath once certificateData has been written to a temporary
    // file.
    String certificateFilePath = null;
    byte[] certificateData = null;

    RootCaSource certificatePreference = RootCaSource.DEFAULT;


    // The encrypted arrays start empty rather than null, because copyFrom clones them and
    // getConnectionKey Base64-encodes them.
    public ConnectionInfo()
    {
        connectionId = UUID.randomUUID();
        encryptedPassword = new byte[0];
        connectionUri = new byte[0];
        encryptedSshPassword = new byte[0];
        encryptedSshKeyPassword = new byte[0];
        encryptedClientCertPassword = new byte[0];
    }

    // The port string is parsed with Integer.parseInt, so a non-numeric port throws
    // NumberFormatException here instead of falling back as setPort(String) does.
    public ConnectionInfo(UUID connectionId, String name,
                          String host, String port,
                          String authDb, String userName, byte[] encryptedPassword, byte[] connectionUri,
                          boolean persistPwd)
    {
        this.connectionId = connectionId;
        this.name = name;
        this.servers = Arrays.asList(new ConnectOptions(host, Integer.parseInt(port)));
        this.authDatabase = authDb;
        this.userName = userName;
        this.encryptedPassword = encryptedPassword;
        this.connectionUri = connectionUri;
        this.persistPassword = persistPwd;
    }

    public ConnectionInfo(ConnectionInfo that)
    {
        copyFrom(that);
    }

    // The encrypted arrays are cloned, so changing one object's secrets never touches the other.
    // visibleDatabases and certificateData are assigned by reference, and connectionId is copied,
    // so the two objects compare equal.
    void copyFrom(ConnectionInfo that)
    {
        this.name = that.name;
        this.servers = new ArrayList<>(that.servers);
        this.authDatabase = that.authDatabase;
        this.userName = that.userName;
        this.encryptedPassword = that.encryptedPassword.clone();
        this.connectionUri = that.connectionUri.clone();
        this.persistPassword = that.persistPassword;
        this.connectionId = that.connectionId;

        this.encryptedSshPassword = that.encryptedSshPassword.clone();
        this.sshAddress = that.sshAddress;
        this.sshAuthMode = that.sshAuthMode;
        this.sshPort = that.sshPort;
        this.sshUserName = that.sshUserName;
        this.useSsh = that.useSsh;
        this.useSsl = that.useSsl;

        this.encryptedSshKeyPassword = that.encryptedSshKeyPassword.clone();
        this.sshPrivateKeyPath = that.sshPrivateKeyPath;
        this.useSshKeyPassword = that.useSshKeyPassword;
        this.timeout = that.timeout;
        this.connectionMode = that.connectionMode;
        this.readPreference = that.readPreference;
        this.visibleDatabases = that.visibleDatabases;


        this.authenticationMode = that.authenticationMode;
        this.kerberosKdc = that.kerberosKdc;
        this.kerberosRealm = that.kerberosRealm;
        this.kerberosServiceName = that.kerberosServiceName;

        this.clientCertPath = that.clientCertPath;
        this.encryptedClientCertPassword = that.encryptedClientCertPassword.clone();
        this.useClientCertPassword = that.useClientCertPassword;

        this.rootCaCertPath = that.rootCaCertPath;

        // Copies colors between the stores found by each object's own colorStoreId, not the id
        // itself.
        this.getColorStore().copyFrom(that.getColorStore());

        this.certificateData = that.certificateData;

        // Goes through the setter so a null preference becomes RootCaSource.DEFAULT.
        setCertPreference(that.getCertPreference());
        this.allowInvalidHostName = that.allowInvalidHostName;
    }


    public String getName()
    {
        return name;
    }

    // Needs at least one server; with several it logs a warning and returns the first host.
    public String getHost()
    {
        if (servers.size() > 1)
        {
            Logger.warn("Multiple servers exist while getting single value");
        }

        return ((ConnectOptions)servers.get(0)).getHost();
    }

    public int getPort()
    {
        if (servers.size() > 1)
        {
            Logger.warn("Multiple servers exist while getting single value");
        }

        return ((ConnectOptions)servers.get(0)).getPort();
    }

    // KERBEROS, LDAP and X509 all authenticate against "$external"; only NORMAL uses the
    // configured auth database, and NONE or any other mode gives an empty string.
    public String getAuthSource()
    {
        final AuthMechanism authenticationMode = getAuthenticationMode();
        switch (authenticationMode)
        {
            case NONE:
                return "";
            case NORMAL:
                return getAuthDatabase();
            case KERBEROS:
            case LDAP:
            case X509:
                return "$external";
            default:
                return "";
        }
    }

    public String getAuthDatabase()
    {
        return authDatabase;
    }

    public String getUserName()
    {
        return userName;
    }


    public void setName(String name)
    {
        this.name = name;
    }

    // Replaces the whole list with an immutable single-element list, discarding any other servers.
    public void setServer(ConnectOptions aServer)
    {
        if (servers.size() > 1)
        {
            Logger.warn("Multiple servers exist while setting single value");
        }

        this.servers = Collections.singletonList(aServer);
    }

    public void setHost(String host)
    {
        if (servers.size() > 1)
        {
            Logger.warn("Multiple servers exist while setting single value");
        }

        // Keeps the first server's port and drops every other server.
        this.servers = Collections.singletonList(new ConnectOptions(host, ((ConnectOptions)servers.get(0)).getPort()));
    }

    public void setPort(int port)
    {
        if (servers.size() > 1)
        {
            Logger.warn("Multiple servers exist while setting single value");
        }

        this.servers = Collections.singletonList(new ConnectOptions(((ConnectOptions)servers.get(0)).getHost(), port));
    }


    // Trims the input and falls back to 27017 when it does not parse. For example, " 27018 " gives
    // 27018 and "abc" logs a warning and gives 27017.
    public void setPort(String port)
    {
        String portString = port.trim();
        int p = 27017;

        try
        {
            p = Integer.parseInt(portString);
        }
        catch (NumberFormatException ex)
        {
            Logger.warn("Invalid port string: {0}", portString);
        }

        setPort(p);
    }

    public void setAuthDatabase(String authDatabase)
    {
        this.authDatabase = authDatabase;
    }

    public void setUserName(String userName)
    {
        this.userName = userName;
    }

    public UUID getId()
    {
        return connectionId;
    }

    public void setId(UUID connectionId)
    {
        this.connectionId = connectionId;
    }

    public void setPersistPassword(boolean persistPwd)
    {
        this.persistPassword = persistPwd;
    }


    public boolean isUseSsh()
    {
        return useSsh;
    }

    public void setUseSsh(boolean useSsh)
    {
        this.useSsh = useSsh;
    }

    public String getSshAddress()
    {
        return sshAddress;
    }

    public void setSshAddress(String sshAddress)
    {
        this.sshAddress = sshAddress;
    }

    public int getSshPort()
    {
        return sshPort;
    }

    public void setSshPort(int sshPort)
    {
        this.sshPort = sshPort;
    }


    // Unlike setPort(String), there is no fallback here: a non-numeric value throws
    // NumberFormatException and leaves the port unchanged.
    public void setSshPort(String sshPort)
    {
        this.sshPort = Integer.parseInt(sshPort.trim());
    }

    public String getSshUserName()
    {
        return sshUserName;
    }

    public void setSshUserName(String sshUserName)
    {
        this.sshUserName = sshUserName;
    }

    public CredentialType getSshAuthMode()
    {
        return sshAuthMode;
    }

    public void setSshAuthMode(CredentialType sshAuthMode)
    {
        this.sshAuthMode = sshAuthMode;
    }


    public boolean isUseSsl()
    {
        return useSsl;
    }

    /**
     * The servers as "host:port", comma-separated, for prompts.
     */
    public String getServerList()
    {
        // Uses each server's toString, joined with a comma and a space.
        return (String)servers.stream().map(String::valueOf).collect(Collectors.joining(", "));
    }

    public void setUseSslFlag(boolean useSsl)
    {
        this.useSsl = useSsl;
    }

    public void setUseSsl(boolean useSsl)
    {
        this.useSsl = useSsl;
    }


    public boolean hasAuthentication()
    {
        // Any mode other than NONE counts as authenticated, including X509.
        return !getAuthenticationMode().equals(AuthMechanism.NONE);
    }

    public boolean isExternalAuthentication()
    {
        // Only KERBEROS and LDAP count here; X509 also authenticates against "$external" in
        // getAuthSource but returns false.
        switch (getAuthenticationMode())
        {
            case KERBEROS:
            case LDAP:
                return true;
            default:
                return false;
        }
    }


    public String getSshPrivateKeyPath()
    {
        return sshPrivateKeyPath;
    }

    public void setSshPrivateKeyPath(String fileName)
    {
        this.sshPrivateKeyPath = fileName;
    }

    public List getReplicaServers()
    {
        // Keeps only the entries that are ReplicaMember instances, so plain ConnectOptions entries
        // are left out.
        return (List)servers.stream().filter((s) -> s instanceof ReplicaMember).map((s) -> (ReplicaMember)s).collect(Collectors.toList());
    }


    public int getTimeout()
    {
        return timeout;
    }

    public void setTimeout(int timeout)
    {
        this.timeout = timeout;
    }

    public ServerType2 getConnectionMode()
    {
        return connectionMode;
    }

    public void setConnectionMode(ServerType2 connectionMode)
    {
        this.connectionMode = connectionMode;
    }

    public ReadPreference2 getReadPreference()
    {
        return this.readPreference;
    }

    public void setReadPreference(ReadPreference2 readPreference)
    {
        this.readPreference = readPreference;
    }

    public AuthMechanism getAuthenticationMode()
    {
        return authenticationMode;
    }

    public void setAuthenticationMode(AuthMechanism authenticationMode)
    {
        this.authenticationMode = authenticationMode;
    }

    public String getKerberosServiceName()
    {
        return kerberosServiceName;
    }

    public boolean hasCustomKerberosService()
    {
        // True when the service name is null or empty, when a realm is set, or when the name
        // differs from "mongodb". The default name with an empty realm is the only non-custom
        // case.
        boolean hasCustomService =
                Strings.isNullOrEmpty(kerberosServiceName) ||
                        !Strings.isNullOrEmpty(kerberosRealm) ||
                        (!defaultKerberosServiceName().equals(kerberosServiceName));
        return hasCustomService;
    }

    public static String defaultKerberosServiceName()
    {
        return "mongodb";
    }

    public void setKerberosServiceName(String kerberosServiceName)
    {
        this.kerberosServiceName = kerberosServiceName;
    }

    public String getKerberosRealm()
    {
        return kerberosRealm;
    }

    public void setKerberosRealm(String kerberosRealm)
    {
        this.kerberosRealm = kerberosRealm;
    }

    public String getKerberosKdc()
    {
        return kerberosKdc;
    }

    public void setKerberosKdc(String kerberosKdc)
    {
        this.kerberosKdc = kerberosKdc;
    }


    public String getClientCertPath()
    {
        return clientCertPath;
    }

    public void setClientCertPath(String clientCertPath)
    {
        this.clientCertPath = clientCertPath;
    }

    public String getRootCaCertPath()
    {
        return rootCaCertPath;
    }

    public void setRootCaCertPath(String rootCaCertPath)
    {
        this.rootCaCertPath = rootCaCertPath;
    }

    public boolean isUseClientCertPassword()
    {
        return useClientCertPassword;
    }

    public void setUseClientCertPassword(boolean useClientCertPassword)
    {
        this.useClientCertPassword = useClientCertPassword;
    }

    // Reading is restricted by XStream's default security to types in this class's package and its
    // subpackages, using the same "CI" alias, converters and aliases as toXMLString so the two
    // round-trip. A root object of any other type raises XStreamException.
    public static ConnectionInfo fromXmlString(String xmlString)
    {

        final XStream xstream = new XStream();
        XStream.setupDefaultSecurity(xstream);
        xstream.allowTypesByWildcard(new String[] {ConnectionInfo.class.getPackage().getName() + ".**"});
        xstream.autodetectAnnotations(true);
        xstream.aliasType("CI", ConnectionInfo.class);
        registerConverters(xstream);
        registerAliases(xstream);

        Object fromXml = xstream.fromXML(xmlString);

        if (fromXml instanceof ConnectionInfo)
        {
            return ((ConnectionInfo)fromXml);
        }

        throw new XStreamException("Unexpected data type " + fromXml.getClass());


    }

    // Writes with the same alias, converters and aliases that fromXmlString reads back.
    public String toXMLString()
    {
        final XStream xstream = new XStream();
        xstream.autodetectAnnotations(true);
        xstream.aliasType("CI", ConnectionInfo.class);
        registerConverters(xstream);
        registerAliases(xstream);

        return xstream.toXML(this);
    }


    // Splits each char into two bytes, low byte first. For example 'A' (0x0041) becomes 0x41,
    // 0x00, so n chars give 2n bytes.
    private static byte[] toBytes(char[] chars)
    {
        byte[] bytes = new byte[chars.length * 2];
        int byteIndex = 0;

        for (int i = 0; i < chars.length; ++i)
        {
            bytes[byteIndex++] = (byte)(chars[i] & 0x00ff);
            bytes[byteIndex++] = (byte)((chars[i] & 0xff00) >> 8);
        }


        return bytes;
    }

    // With an odd byte count the last byte is ignored, because bytes.length / 2 rounds down.
    private static char[] toChars(byte[] bytes)
    {
        char[] chars = new char[bytes.length / 2];

        int byteIndex = 0;

        for (int i = 0; i < chars.length; ++i)
        {
            // Low byte comes first, high byte second (see toBytes)
            byte low = bytes[byteIndex++];
            byte high = bytes[byteIndex++];
            // A high byte of 0x80 reads as -128, so the sum is negative (-32768 + 0x41 = -32703),
            // but the char cast keeps the low 16 bits and gives 0x8041 back.
            int c = (high << 8) + (low & 0xff);

            chars[i] = (char)c;
        }

        return chars;
    }

    // persistPassword is shared by all four password setters, so the last call decides it for
    // every secret.
    public void setPassword(char[] password, boolean persist)
    {
        persistPassword = persist;
        encryptedPassword = encrypt(password);
    }


    public void setSshPassword(char[] password, boolean persist)
    {
        persistPassword = persist;
        encryptedSshPassword = encrypt(password);
    }

    public void setClientCertPassword(char[] password, boolean persist)
    {
        persistPassword = persist;
        encryptedClientCertPassword = encrypt(password);
    }

    public void setSshKeyPassword(char[] password, boolean persist)
    {
        persistPassword = persist;
        encryptedSshKeyPassword = encrypt(password);
    }

    // Null or empty input is stored as an empty array without encrypting, so hasConnectionUri
    // reports false.
    public void setConnectionUri(char[] value)
    {
        if (value == null || value.length == 0)
        {
            connectionUri = new byte[0];
        }
        else
        {
            connectionUri = encrypt(value);
        }
    }

    public char[] getPassword()
    {
        return decrypt(encryptedPassword);
    }


    public boolean hasPassword()
    {
        // Only the array length is checked, so a failed encrypt, which stores an empty array, also
        // reads as no password.
        return encryptedPassword != null & encryptedPassword.length > 0;
    }

    /**
     * Whether the tools (mongodump, mongorestore) get this connection's password on their command
     * line: a user name with a stored password, for the password mechanisms.
     */
    public boolean isPasswordProtected()
    {
        // Requires NORMAL or LDAP mode, a non-empty user name and a stored password all at once.
        return (authenticationMode == AuthMechanism.NORMAL || authenticationMode == AuthMechanism.LDAP)
            && userName != null && !userName.isEmpty() && hasPassword();
    }

    public char[] getSshPassword()
    {
        return decrypt(encryptedSshPassword);
    }

    public char[] getSshKeyPassword()
    {
        return decrypt(encryptedSshKeyPassword);
    }

    // Builds a key from every SSH setting plus the encrypted SSH passwords, so changing any of
    // them changes the key. When the key file is missing, lastModified returns 0 and the
    // per-instance uniqueId is used instead, so two instances then never share a key.
    public String getConnectionKey()
    {
        long modTime = 0;
        try
        {
            File f = new File(getSshPrivateKeyPath());
            modTime = f.lastModified();
        }
        catch (Throwable ignore)
        {
        }

        Base64.Encoder enc = Base64.getEncoder();

        return getSshAddress() +
                getSshPort() +
                getSshUserName() +
                getSshPrivateKeyPath() +
                (modTime > 0 ? modTime + "" : uniqueId.toString()) +
                enc.encodeToString(encryptedSshPassword) +
                enc.encodeToString(encryptedSshKeyPassword);
    }

    public char[] getClientCertPassword()
    {
        return decrypt(encryptedClientCertPassword);
    }

    public char[] getConnectionUri()
    {
        return decrypt(connectionUri);
    }

    // Decrypts to check that the URI is not only whitespace. Any exception during that check
    // counts as having no URI.
    public boolean hasConnectionUri()
    {
        if (connectionUri == null || connectionUri.length == 0)
        {
            return false;
        }

        try
        {
            char[] value = getConnectionUri();

            String uri = new String(value).trim();

            if (uri.length() == 0)
            {
                return false;
            }

            // Overwrites the decrypted copy once the check has passed.
            Arrays.fill(value, '0');

            return true;
        }
        catch (Exception ex)
        {
            return false;
        }
    }

    public String[] getVisibleDatabases()
    {
        return visibleDatabases;
    }

    public void addVisibleDatabase(String stringValue)
    {
        // Joins the current names with the new one and splits again, which removes duplicates. For
        // example, with an empty list "" + "," + "db1" gives just ["db1"].
        visibleDatabases = splitOptions(getVisibleDatabasesString() + "," + stringValue);
    }

    public String getVisibleDatabasesString()
    {
        return joinOptions(visibleDatabases);
    }

    public static String joinOptions(String[] options)
    {
        return String.join(",", options);
    }

    public static String[] splitOptions(String optionsString)
    {
        final String stringValue = optionsString;
        if (stringValue.trim().isEmpty())
        {
            return new String[0];
        }
        // Values are trimmed, empty pieces are dropped and duplicates collapse in a Set, so input
        // order is not kept. For example "b, a,,b" gives the two values a and b in any order.
        final Set collect = Arrays.stream(stringValue.split(",")).map(String::trim).filter(s -> !s.isEmpty()).collect(Collectors.toSet());
        return (String[])collect.toArray(new String[collect.size()]);
    }

    // Uses the shared ConnectionManager.keyBytes as the AES key. The unencrypted byte copy is
    // zeroed in finally on every path, and any failure is logged and returns an empty array.
    private static byte[] encrypt(char[] password)
    {
        byte[] bytes = null;
        try
        {
            final SecretKeySpec aesKeySpec = new SecretKeySpec(ConnectionManager.keyBytes, "AES");
            final Cipher encryptCipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
            encryptCipher.init(Cipher.ENCRYPT_MODE, aesKeySpec);

            bytes = toBytes(password);

            return encryptCipher.doFinal(bytes);
        }
        catch (NoSuchPaddingException | NoSuchAlgorithmException | IllegalBlockSizeException | InvalidKeyException |
                BadPaddingException | NoClassDefFoundError e)
        {
            Logger.error(e, "Pwd encryption failure");
        }
        finally
        {
            if (bytes != null)
            {
                Arrays.fill(bytes, (byte)0);
            }
        }

        return new byte[0];
    }

    // Empty or null input gives an empty char array. A decryption failure is logged and returns
    // null, because pwd is never assigned. The decrypted bytes are zeroed once they have been
    // converted to chars.
    private static char[] decrypt(byte[] encryptedPassword)
    {
        if (encryptedPassword == null || encryptedPassword.length == 0)
        {
            return "".toCharArray();
        }

        byte[] pwdBytes = null;
        char[] pwd = null;

        try
        {
            final SecretKeySpec aesKeySpec = new SecretKeySpec(ConnectionManager.keyBytes, "AES");
            final Cipher decipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
            decipher.init(Cipher.DECRYPT_MODE, aesKeySpec);
            pwdBytes = decipher.doFinal(encryptedPassword);

            return toChars(pwdBytes);
        }
        catch (NoSuchAlgorithmException | NoSuchPaddingException | IllegalBlockSizeException | InvalidKeyException |
                BadPaddingException | IllegalArgumentException | ExceptionInInitializerError | NoClassDefFoundError e)
        {
            Logger.error(e, "Pwd decryption failed");
        }
        finally
        {
            if (pwdBytes != null)
            {
                Arrays.fill(pwdBytes, (byte)0);
            }
        }

        return pwd;
    }

    @Override
    public boolean equals(Object o)
    {
        if (this == o)
        {
            return true;
        }

        if (o == null || getClass() != o.getClass())
        {
            return false;
        }

        ConnectionInfo that = (ConnectionInfo)o;

        // Compares connectionId only, so two objects with the same id are equal whatever their
        // other settings; hashCode follows the same field.
        return connectionId != null ? connectionId.equals(that.connectionId) : that.connectionId == null;
    }

    @Override
    public int hashCode()
    {
        return connectionId != null ? connectionId.hashCode() : 0;
    }

    @Override
    public String toString()
    {
        // The name appears twice: once before the parenthesis and again inside it through
        // toShortString. X509 shows the certificate common name in place of the raw subject.
        String s = getName() + " (";

        switch (authenticationMode)
        {
            case NORMAL:
            case KERBEROS:
            case LDAP:
                s += userName + "@";
                break;
            case X509:
                s += PemUtils.extractCommonName(userName) + "@";
                break;
            default:
                break;
        }

        s += toShortString() + ")";

        return s;
    }

    public String toDebugString()
    {
        // Passwords are never printed, but the encrypted connectionUri bytes are listed as
        // numbers.
        return "ConnectionInfo{" +
                "\n  id=" + connectionId +
                ",\n  name='" + name + '\'' +
                ",\n  connectionMode=" + connectionMode +
                ",\n  servers=" + servers +
                ",\n  userDB='" + authDatabase + '\'' +
                ",\n  userName='" + userName + '\'' +
                ",\n  userPwd=(not disclosed)" +
                ",\n  connectionUri=" + Arrays.toString(connectionUri) +
                ",\n  persistPwd=" + persistPassword +
                ",\n  useSSH=" + useSsh +
                ",\n  sshAddress='" + sshAddress + '\'' +
                ",\n  sshPort='" + sshPort + '\'' +
                ",\n  sshUserName='" + sshUserName + '\'' +
                ",\n  sshPassword=(not disclosed)" +
                ",\n  sshAuthMode=" + sshAuthMode +
                ",\n  useSSL=" + useSsl +
                ",\n  certPreference=" + certificatePreference +
                ",\n  sshPrivateKeyPath='" + sshPrivateKeyPath + '\'' +
                ",\n  sshPrivateKeyPassword=(not disclosed)" +
                ",\n  useSshPrivateKeyPassword=" + useSshKeyPassword +
                ",\n  authenticationMode=" + authenticationMode.toString() +
                ",\n  kerberosKDC =" + kerberosKdc +
                ",\n  kerberosRealm=" + kerberosRealm +
                ",\n  kerberosServiceName=" + kerberosServiceName +
                ",\n  clientCertPath=" + clientCertPath +
                ",\n  useClientCertPassword=" + useClientCertPassword +
                ",\n  clientCertPassword=(not disclosed)" +
                ",\n  rootCACertPath=" + rootCaCertPath +
                "\n" +
                '}';
    }

    /** The servers as host:port, separated by commas. */
    public String getHostDescription()
    {
        // Uses ConnectOptions.toHostPort rather than toString, unlike getServerList.
        return ((List<ConnectOptions>) getServers()).stream().map(ConnectOptions::toHostPort).collect(java.util.stream.Collectors.joining(","));
    }

    public String toShortString()
    {
        return describe(false, true);
    }

    public String describe(boolean includeConnectionMode, boolean includeName)
    {
        StringBuilder sb = new StringBuilder();

        if (includeConnectionMode)
        {
            switch (connectionMode)
            {
                default:
                    break;

            }
        }

        if (includeName)
        {
            sb.append(getName());
            sb.append(" ");
        }

        // Zero servers give "(none)", one gives that server's toString, and more give a count,
        // e.g. "(3 servers)". The trailing space is trimmed at the end.
        switch (servers.size())
        {
            case 0:
                sb.append("(none) ");
                break;
            case 1:
                sb.append(((ConnectOptions)servers.get(0)).toString());
                sb.append(" ");
                break;
            default:
                sb.append(String.format("(%d servers) ", servers.size()));
        }

        return sb.toString().trim();
    }


    /**
     * The connection's name (when includeName) and servers, then its user and security details,
     * e.g. "Local localhost:27017 admin @ admin".
     */
    public String toDisplayString(boolean includeConnectionMode, boolean includeName)
    {
        // Trims the result because toDisplayString can end with a space, or be empty when there
        // are no tags and the mode is NONE.
        return (describe(includeConnectionMode, includeName) + " " + toDisplayString()).trim();
    }

    public String toDisplayString()
    {
        // Display connection info details that are most relevant in a user interface
        // e.g.
        // - user@auth_source or user name
        // - ssh, ssl usage e.g. [SSH], [SSL]
        // - SCRAM, Kerb, X.509 etc indicators

        StringBuilder sb = new StringBuilder();
        if (this.isUseSsl())
        {
            sb.append("[SSL] ");
        }

        if (this.isUseSsh())
        {
            sb.append("[SSH] ");
        }

        // NONE matches no case and adds nothing; only NORMAL shows the auth source.
        switch (this.getAuthenticationMode())
        {
            case NORMAL:
                sb.append(this.getUserName() + " @ " + this.getAuthSource() + " ");
                break;
            case KERBEROS:
                sb.append("[Kerberos] " + this.getUserName());
                break;
            case LDAP:
                sb.append("[LDAP] " + this.getUserName());
                break;
            case X509:
                String commonName = PemUtils.extractCommonName(this.getUserName());
                sb.append("[X.509] " + commonName);
                break;
        }


        return sb.toString();
    }

    // Same shape as toString, but without the name inside the parenthesis, because describe is
    // called with includeName false.
    public String getLabel()
    {
        String s = getName() + " (";

        switch (authenticationMode)
        {
            case NORMAL:
            case KERBEROS:
            case LDAP:
                s += userName + "@";
                break;
            case X509:
                final String userName2 = PemUtils.extractCommonName(userName);
                s += userName2 + "@";
                break;
            default:
                break;
        }

        s += describe(false, false) + ")";

        return s;
    }

    // One converter instance shared by every XStream set up in registerConverters.
    private static ConnectionConverter converter = new ConnectionConverter();

    public static void registerAliases(XStream xstream)
    {
        ConnectOptions.registerAliases(xstream);
        ReplicaMember.registerAliases(xstream);
        ConnectionAliases.registerAliases(xstream);
    }

    public RootCaSource getCertPreference()
    {
        return certificatePreference;
    }

    public void setCertPreference(RootCaSource trustMt)
    {
        // Null is stored as DEFAULT, so getCertPreference never returns null after a set.
        if (trustMt == null)
        {
            trustMt = RootCaSource.DEFAULT;
        }

        this.certificatePreference = trustMt;
    }

    public void setUseSshKeyPassword(boolean useSshKeyPassword)
    {
        this.useSshKeyPassword = useSshKeyPassword;
    }

    public boolean isUseSshKeyPassword()
    {
        return useSshKeyPassword;
    }

    public static void registerConverters(XStream xstream)
    {
        xstream.registerConverter(converter);
        ConnectOptions.registerConverters(xstream);
        ReplicaMember.registerConverters(xstream);
        ConnectionAliases.registerConverters(xstream);
    }

    public ColorStore getColorStore()
    {
        // A null id is only logged; ColorStore.forId is still called with it.
        if (colorStoreId == null)
        {
            Logger.error("null color store UUID");
        }

        return ColorStore.forId(colorStoreId);
    }

    public UUID getColorStoreId()
    {
        return colorStoreId;
    }

    public void setColorStoreId(UUID colorStoreId)
    {
        this.colorStoreId = colorStoreId;
    }

    // SneakyThrows lets the IOException escape without a throws clause, so callers see a checked
    // exception they did not declare.
    @SneakyThrows
    public String getCertificateFilePath()
    {
        try
        {
            // A new temporary file is written only when no path is cached or the cached file has
            // disappeared. The file is removed when the JVM exits, and certificateData must be
            // non-empty.
            if (certificateFilePath == null || !Files.exists(Paths.get(certificateFilePath)))
            {
                if (certificateData == null || certificateData.length == 0)
                {
                    throw new IOException("No certificate byte data specified");
                }

                final File ff = File.createTempFile(".3t_" + getId(), ".crt");
                ff.deleteOnExit();
                FileOutputStream fos = new FileOutputStream(ff);
                fos.write(certificateData);
                fos.close();

                certificateFilePath = ff.getAbsolutePath();

                Logger.debug("ConnectionInfo {0} will use certificate file {1}", getId(), certificateFilePath);
            }
        }
        catch (IllegalArgumentException | SecurityException | FileNotFoundException e)
        {
            throw new IOException("Failed to create certificate file", e);
        }

        return certificateFilePath;
    }


    public List<ConnectOptions> getServers()
    {
        // Returns a read-only view, so changes go through setServers or the single-value setters.
        return Collections.unmodifiableList(servers);
    }

    @SuppressWarnings("unchecked")
    public void setServers(List servers)
    {
        // Null entries are dropped and the stored list is unmodifiable.
        this.servers = Collections.unmodifiableList((List)servers.stream().filter((r) -> r != null).collect(Collectors.toList()));
    }

    public void setConnectionState(ConnectionSource connectionState)
    {
        this.connectionState = connectionState;
    }

    public ConnectionSource getConnectionState()
    {
        return connectionState;
    }

    public void setCertificateData(byte[] certificateData)
    {
        this.certificateData = certificateData;
    }

    // Each term must be a substring of the lowercased search text, while the terms themselves are
    // not lowercased, so callers pass lowercase terms to get matches. An empty collection always
    // matches.
    public boolean matchesAllTerms(Collection t)
    {
        final String textToSearch = buildSearchText();

        return t.stream().allMatch(e -> textToSearch.contains((CharSequence)e));
    }

    @SuppressWarnings("unchecked")
    protected String buildSearchText()
    {
        // A Set removes duplicate pieces, so the join order is undefined; that is harmless for
        // substring search, apart from a match that could span two joined pieces.
        Set<String> ts = new HashSet<>();
        ts.add(getName());

        ((List<ConnectOptions>)getServers()).stream().filter(Objects::nonNull).map(ConnectOptions::getSearchText).forEach(ts::add);

        ts.add(getUserName());
        ts.add(getAuthSource());
        ts.add(getSshUserName());
        // Added even when SSH is off, so the default ":22" is always searchable.
        ts.add(getSshAddress() + ":" + getSshPort());

        return String.join(" ", ts).toLowerCase();
    }

}
