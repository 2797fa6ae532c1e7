/*
 * File certificate source fixed to the system CA bundle path, with a shared INSTANCE and a main
 * method that prints how many certificates the bundle holds.
 */
package unnamed;

import java.security.cert.Certificate;
import java.util.List;

public class LinuxCertificateSource extends FileCertificateSource {
    public static final LinuxCertificateSource INSTANCE = new LinuxCertificateSource();
    public static final String CA_BUNDLE_PATH = "/etc/ssl/certs/ca-certificates.crt";

    public LinuxCertificateSource() {
        super(CA_BUNDLE_PATH);
    }

    public static void main(String[] args) {
        List<? extends Certificate> certs = INSTANCE.getCertificates();
        System.out.println("Found " + certs.size() + " certificates");
    }


}
