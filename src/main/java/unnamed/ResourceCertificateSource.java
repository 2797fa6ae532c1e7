/*
 * Loads X.509 certificates from classpath resources named at construction, parsing each one as a
 * run of concatenated certificates. Names sit in a HashSet, so duplicates load once and order is
 * unspecified. One factory serves every resource; any failure is thrown as a
 * CertificateSourceException through SneakyThrows.
 */
package unnamed;

import com.google.common.io.Resources;

import java.io.InputStream;
import java.security.cert.Certificate;
import java.security.cert.CertificateFactory;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import lombok.SneakyThrows;
import org.pmw.tinylog.Logger;

public class ResourceCertificateSource extends CertificateSource {
    private final Set<String> resourceNames = new HashSet<>();

    public ResourceCertificateSource(String... resourceNames) {
        this.resourceNames.addAll(Arrays.asList(resourceNames));
    }

    @Override
    @SneakyThrows
    public List<? extends Certificate> getCertificates() {

        CertificateFactory cf = null;
        try {
            cf = CertificateFactory.getInstance("X.509");
        } catch (Throwable t) {
            Logger.error(t, "Getting CertificateFactory X.509");
            throw new CertificateSourceException(this, "Error", t);
        }

        List<Certificate> certs = new ArrayList();

        for (String resourceName : resourceNames) {
            try {
                // Guava's getResource throws IllegalArgumentException for an unknown name, and the
                // catch below reports it with that resource name.
                InputStream bis = Resources.asByteSource(Resources.getResource(resourceName)).openBufferedStream();
                while (bis.available() > 0) {
                    Certificate cert = cf.generateCertificate(bis);
                    certs.add(cert);
                }
            } catch (Throwable t) {
                throw new CertificateSourceException(this, "Error reading resource '" + resourceName + "'", t);
            }
        }

        Logger.debug("Found {0} certificates", certs.size());

        return certs;
    }
}
