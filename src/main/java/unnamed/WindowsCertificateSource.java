/*
 * Collects certificates from two Windows key stores, Windows-ROOT then Windows-MY, into one list,
 * exposed through a shared INSTANCE. openKeyStore opens one store and reads it with the inherited
 * loadCertificates; a failure in either store aborts the whole call as a
 * CertificateSourceException. main prints the count.
 */
package unnamed;

import java.io.IOException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.cert.Certificate;
import java.security.cert.CertificateException;
import java.util.ArrayList;
import java.util.List;

import lombok.SneakyThrows;
import org.pmw.tinylog.Logger;

public class WindowsCertificateSource extends CertificateSource {
    public static final WindowsCertificateSource INSTANCE = new WindowsCertificateSource();

    @Override
    public List<? extends Certificate> getCertificates() {

        List<Certificate> certs = new ArrayList();
        certs.addAll(openKeyStore("Windows-ROOT"));
        certs.addAll(openKeyStore("Windows-MY"));
        Logger.debug("Found {0} certificates", certs.size());

        return certs;
    }

    /**
     * SneakyThrows lets the checked CertificateSourceException leave a method that declares none,
     * and getCertificates passes it on unchanged.
     */
    @SneakyThrows
    protected List<? extends Certificate> openKeyStore(String type) {
        try {
            KeyStore keystore = KeyStore.getInstance(type);
            // With a null stream and password, the store content comes from the operating system
            // rather than a file.
            keystore.load(null, null);
            return loadCertificates(keystore);
        } catch (KeyStoreException | IOException | NoSuchAlgorithmException | CertificateException e) {
            throw new CertificateSourceException(this, "Error reading certificates from KeyStore", e);
        }
    }

    public static void main(String[] args) {
        List<? extends Certificate> certs = INSTANCE.getCertificates();
        System.out.println("Found " + certs.size() + " certificates");
    }

}
