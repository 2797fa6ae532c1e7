/*
 * Base for sources of certificate lists; subclasses supply getCertificates and can use
 * loadCertificates to collect the certificates a KeyStore holds under its aliases.
 */
package unnamed;

import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.cert.Certificate;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;

/**
 * Defines certificates source 
 */
public abstract class CertificateSource {
    public abstract List getCertificates() throws CertificateSourceException;

    protected List loadCertificates(KeyStore keyStore) throws KeyStoreException {
        Enumeration aliases = keyStore.aliases();
        List certificates = new ArrayList();
        Certificate certificate;

        while(aliases.hasMoreElements()) {
            certificate = keyStore.getCertificate((String)aliases.nextElement());
            // Aliases without a certificate are skipped, so the list can be shorter than the alias
            // count; an empty store yields an empty list.
            if (certificate != null) {
                certificates.add(certificate);
            }
        }

        return certificates;
    }
}
