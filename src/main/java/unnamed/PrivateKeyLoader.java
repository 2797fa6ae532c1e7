/*
 * Turns raw key bytes into an sshj KeyProvider. It Base64-encodes the bytes, breaks the text into
 * 64-character lines, and wraps it in each PEM header of PRIVATE_KEY_HEADERS in turn until sshj
 * can load a private key from it. Each attempt gets its own copy of the passphrase. The caller's
 * passphrase array is blanked when the method ends, whether it succeeded or not.
 */
package unnamed;

import java.io.IOException;
import java.util.Arrays;
import java.util.List;

import net.schmizz.sshj.SSHClient;
import net.schmizz.sshj.common.Base64;
import net.schmizz.sshj.userauth.keyprovider.KeyProvider;
import net.schmizz.sshj.userauth.password.PasswordUtils;

import org.pmw.tinylog.Logger;

/**
 * <p>Helper to load a SSH private key given as raw DER data.<br/>
 * The data is Base64 encoded and wrapped in the PEM header and footer of each known
 * private key type until one of them can be loaded.</p>
 */
public class PrivateKeyLoader {
    public static final List PRIVATE_KEY_HEADERS = Arrays.asList(new String[]{"RSA PRIVATE KEY", "DSA PRIVATE KEY", "EC PRIVATE KEY", "ENCRYPTED PRIVATE KEY", "PRIVATE KEY"});

    public static KeyProvider loadPrivateKey(SSHClient sshClient, byte[] rsaPrivateKeyAsPemData, char[] passphrase) {
        try {
            char[] chars = Base64.encodeBytes(rsaPrivateKeyAsPemData).toCharArray();
            StringBuilder sb = new StringBuilder();

            for(int i = 0; i < chars.length; ++i) {
                sb.append(chars[i]);
                // Adds a newline after every 64th character, so 130 characters become lines of 64,
                // 64 and 2.
                if (i % 64 == 64 - 1) {
                    sb.append('\n');
                }
            }

            // Ends a short final line with a newline; when the length is a multiple of 64, the
            // loop has already added it.
            if (chars.length % 64 != 0) {
                sb.append('\n');
            }

            String derInner = sb.toString();
            String pobHeader = "-----BEGIN %s-----\n";
            String poeHeader = "-----END %s-----";

            for (String keyType : (List<String>) PRIVATE_KEY_HEADERS) {
                try {
                    String pemData = String.format(pobHeader, keyType) + derInner + String.format(poeHeader, keyType);
                    // Each attempt gets a fresh clone of the passphrase, so one attempt's use of
                    // it doesn't affect the next; a null passphrase stays null.
                    KeyProvider pemTryKeyProvider = sshClient.loadKeys(pemData, null, PasswordUtils.createOneOff(passphrase != null ? (char[])passphrase.clone() : null));
                    // getPrivate forces the key to be parsed, so a wrong header or passphrase
                    // fails here with IOException and the next header is tried.
                    pemTryKeyProvider.getPrivate();
                    Logger.debug("Detected {0} DER private key", new Object[]{keyType});
                    return pemTryKeyProvider;
                } catch (IOException e) {
                    Logger.debug("No match for {0} type:\n\t{1}", new Object[]{keyType, e.getMessage()});
                }
            }

            // null means no header worked; createSession reports that as an unknown key format.
            return null;
        } finally {
            PasswordUtils.blankOut(passphrase);
        }
    }
}
