/*
 * Loads X.509 certificates from a set of file paths, parsing each file as a run of concatenated
 * certificates and returning them all in one list. Paths live in a HashSet, so a duplicate path is
 * read once and file order is unspecified; addFile extends the set for later calls. Any failure
 * ends the load and is thrown as a CertificateSourceException through SneakyThrows.
 */
package unnamed;

import java.io.BufferedInputStream;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.security.cert.Certificate;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import lombok.SneakyThrows;
import org.pmw.tinylog.Logger;

public class FileCertificateSource extends CertificateSource {
    private final Set<String> certFiles = new HashSet<>();

    public FileCertificateSource(String... certFiles) {
        this.certFiles.addAll(Arrays.asList(certFiles));
    }

    @Override
    @SneakyThrows
    public List<? extends Certificate> getCertificates() {

        List<Certificate> certs = new ArrayList();
        for (String certFile: certFiles) {
            try {
                FileInputStream fis = new FileInputStream(certFile);
                BufferedInputStream bis = new BufferedInputStream(fis);
                CertificateFactory cf = CertificateFactory.getInstance("X.509");

                // Parses until the buffered stream reports no bytes left, so a bundle holding
                // three certificates yields three entries and an empty file yields none.
                while (bis.available() > 0) {
                    Certificate cert = cf.generateCertificate(bis);
                    certs.add(cert);
                }
            } catch (FileNotFoundException e) {
                // One missing file ends the whole load and discards certificates already read from
                // other files.
                throw new CertificateSourceException(this, e.toString(), e);
            } catch (CertificateException e) {
                Logger.error(e, "Getting CertificateFactory X.509");
                throw new CertificateSourceException(this, "Error", e);
            } catch (IOException e) {
                throw new CertificateSourceException(this, "Error reading file " + certFile, e);
            }
        }

        Logger.debug("Found {0} certificates", certs.size());

        return certs;
    }

    public void addFile(String certFile) {
        certFiles.add(certFile);
    }
}
