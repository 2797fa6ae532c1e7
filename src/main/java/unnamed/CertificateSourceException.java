/*
 * Checked exception that fails a certificate load while keeping a reference to the
 * CertificateSource that failed, along with a message and an optional cause.
 */
package unnamed;

public class CertificateSourceException extends Exception {
    final CertificateSource source;

    public CertificateSourceException(CertificateSource source, String message) {
        super(message);
        this.source = source;
    }
    public CertificateSourceException(CertificateSource source, String message, Throwable cause) {
        super (message, cause);
        this.source = source;
    }
}
