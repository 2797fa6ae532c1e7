/*
 * Accepts a server chain only when some certificate in it is currently valid and signed by one of
 * a fixed set of pinned certificates, and every link below it back to the leaf is also valid and
 * signed by the next certificate. Pins are tried in list order and chain entries from the leaf
 * upward. The first match is stored and passed to the optional callback. When nothing matches, a
 * CertificateException escapes through sneakyThrow without being declared. Client certificates are
 * never checked.
 */
package unnamed;

import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.SignatureException;
import java.security.cert.Certificate;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

import javax.net.ssl.X509TrustManager;

import org.pmw.tinylog.Logger;

public class CertificatePinningTrustManager implements X509TrustManager {

    private Consumer onTrusted = null;
    private Certificate trustedCertificate = null;

    private final List pinnedCertificates;

    /**
     * Constructs certificate-pinning based trust manager from the given list of certificates
     *
     * @param certlist the list of certificates that will be used as pin-set
     * @param onTrustedCallback             trusted certificate callback
     */
    public CertificatePinningTrustManager(List certlist, Consumer onTrustedCallback) {
        // The caller's list is copied, so later changes to it don't alter the pin set; entries are
        // cast to Certificate only when iterated.
        pinnedCertificates = new ArrayList(certlist);
        onTrusted = onTrustedCallback;
    }

    @Override
    public void checkClientTrusted(X509Certificate[] xcs, String string) {
    }

    @Override
    public void checkServerTrusted(X509Certificate[] chain, String authType) {
            Logger.debug("AuthType: {0}, # of certs {1}", authType, chain.length);

            // Pins form the outer loop: with pins [A, B] and chain [leaf, inter], A is tried
            // against leaf and then inter before B is tried at all.
            for (Certificate trusted : (List<Certificate>) pinnedCertificates) {
                for (X509Certificate cert : chain) {
                    try {
                        cert.checkValidity();
                        // Fails with SignatureException unless this certificate was signed by the
                        // pin's key; any failure in this block moves on to the next chain entry.
                        cert.verify(trusted.getPublicKey());
                        verifyLinksBelow(chain, cert);
                        trustedCertificate = trusted;
                        if (onTrusted != null) {
                            onTrusted.accept(trustedCertificate);
                        }
                        return;
                    } catch (SignatureException | CertificateException | NoSuchAlgorithmException | InvalidKeyException | NoSuchProviderException e) {
                        // try next certificate
                    }
                }
            }

            // Reached only when no pin and chain entry pair passed every check.
            throw sneakyThrow(new CertificateException("No valid certificate found"));

    }

    @Override
    public X509Certificate[] getAcceptedIssuers() {
        return new X509Certificate[0];
    }

    // Verifies that each certificate from the leaf up to the matched one is signed by the next in the chain
    private static void verifyLinksBelow(X509Certificate[] chain, X509Certificate matched) throws CertificateException, NoSuchAlgorithmException, InvalidKeyException, NoSuchProviderException, SignatureException {
        // Stops when the index reaches the matched entry by reference, so if the leaf itself
        // matched the body never runs; otherwise it checks chain[0] against chain[1], chain[1]
        // against chain[2], and so on up to the entry just below the match.
        for (int i = 0; chain[i] != matched; i++) {
            chain[i].checkValidity();
            chain[i].verify(chain[i + 1].getPublicKey());
        }
    }

    // Throws a checked exception without declaring it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }

}
