/*
 * Reads certificates from the macOS keychain through the Apple provider's KeychainStore, exposed
 * as a shared INSTANCE, and extracts them with the inherited loadCertificates. A missing provider
 * and other key store failures become a CertificateSourceException with different messages, thrown
 * through SneakyThrows; main prints the count.
 */
package unnamed;

import java.io.IOException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.cert.Certificate;
import java.security.cert.CertificateException;
import java.util.ArrayList;
import java.util.List;

import lombok.SneakyThrows;
import org.pmw.tinylog.Logger;

public class MacCertificateSource extends CertificateSource {
    public static final MacCertificateSource INSTANCE = new MacCertificateSource();

    @Override
    @SneakyThrows
    public List<? extends Certificate> getCertificates() {

        List<Certificate> certs = new ArrayList();
        KeyStore keystore;

        try {
            keystore = KeyStore.getInstance("KeychainStore", "Apple");
            // The store is not read from a stream, so both the stream and the password arguments
            // are null.
            keystore.load(null, null);
            certs.addAll(loadCertificates(keystore));
        } catch (NoSuchProviderException e) {
            throw new CertificateSourceException(this, "Apple KeyStore not found", e);
        } catch (KeyStoreException | IOException | NoSuchAlgorithmException | CertificateException e) {
            throw new CertificateSourceException(this, "Error reading certificates from KeyStore", e);
        }


        Logger.debug("Found {0} certificates", certs.size());

        return certs;
    }

    public static void main(String[] args) {
        List<? extends Certificate> certs = INSTANCE.getCertificates();
        System.out.println("Found " + certs.size() + " certificates");
    }

}
