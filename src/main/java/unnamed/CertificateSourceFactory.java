/*
 * Returns the shared certificate source for the running OS: the macOS keychain, the Windows
 * stores, or otherwise the Linux CA bundle file.
 */
package unnamed;

public class CertificateSourceFactory {
    public static CertificateSource forPlatform() {
        if (Platform.isMac()) {
            return MacCertificateSource.INSTANCE;
        }

        if (Platform.isWindows()) {
            return WindowsCertificateSource.INSTANCE;
        }

        return LinuxCertificateSource.INSTANCE;
    }
}
