/*
 * Turns PEM input into Java private keys and X.509 certificates, and extracts a common name from
 * certificate subject names. readPemEntries reads PEM objects one after another and decrypts
 * encrypted key pairs and encrypted PKCS#8 keys with the supplied password. It converts keys with
 * JcaPEMKeyConverter and certificates with a shared converter bound to the Bouncy Castle provider,
 * then returns both lists as a pair. getSubjectName and extractCommonName share no state with the
 * reader.
 */
package unnamed;

import java.io.FileReader;
import java.io.IOException;
import java.io.Reader;
import java.security.PrivateKey;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import lombok.SneakyThrows;
import org.apache.commons.math3.util.Pair;
import org.bouncycastle.asn1.pkcs.PrivateKeyInfo;
import org.bouncycastle.cert.X509CertificateHolder;
import org.bouncycastle.cert.jcajce.JcaX509CertificateConverter;
import org.bouncycastle.jce.provider.BouncyCastleProvider;
import org.bouncycastle.openssl.PEMDecryptorProvider;
import org.bouncycastle.openssl.PEMEncryptedKeyPair;
import org.bouncycastle.openssl.PEMKeyPair;
import org.bouncycastle.openssl.PEMParser;
import org.bouncycastle.openssl.X509TrustedCertificateBlock;
import org.bouncycastle.openssl.jcajce.JcaPEMKeyConverter;
import org.bouncycastle.openssl.jcajce.JcePEMDecryptorProviderBuilder;
import org.bouncycastle.operator.InputDecryptorProvider;
import org.bouncycastle.pkcs.PKCS8EncryptedPrivateKeyInfo;
import org.bouncycastle.pkcs.PKCSException;
import org.bouncycastle.pkcs.jcajce.JcePKCSPBEInputDecryptorProviderBuilder;
import org.pmw.tinylog.Logger;

public class PemUtils {
    /**
     * The static block binds this shared converter to a Bouncy Castle provider, so the
     * certificates it produces are Bouncy Castle implementations.
     */
    protected static final JcaX509CertificateConverter certificateConverter = new JcaX509CertificateConverter();
    static {
        certificateConverter.setProvider(new BouncyCastleProvider());
    }

    public static String getSubjectName(X509Certificate cert) {
        String type = cert.getClass().getSimpleName();
        // The warning only flags a certificate that is not Bouncy Castle's X509CertificateObject;
        // the subject name is still returned.
        if (!type.equals("X509CertificateObject")) {
            Logger.warn("certificate is of type {0}, subject name MAY be in the wrong format", cert.getClass().getSimpleName());
        }
        return cert.getSubjectDN().getName();
    }

    /**
     * Lazily captures from the first CN= up to the first comma not preceded by a backslash, or up
     * to the end; for example, "CN=Alice\, Inc,O=Org" gives "Alice\, Inc" with the escape kept,
     * and "O=Org,CN=Bob" gives "Bob".
     */
    public static final Pattern CN_PATTERN = Pattern.compile("CN=(?<CN>.+?)((?<!\\\\),.*)?$");
    public static String extractCommonName(String subjectName) {
        Matcher m = CN_PATTERN.matcher(subjectName);
        if (m.find()) {
            return m.group("CN");
        }
        // With no CN= present, the input comes back unchanged.
        return subjectName;
    }

    @SneakyThrows
    public static Pair<List<PrivateKey>, List<X509Certificate>> readPemEntries(String locationHint, char[] pemPassword, Reader reader) throws CertificateException {

        // A null or empty password counts as none, so encrypted entries then abort with a
        // "requires password" error instead of attempting decryption.
        boolean filePasswordProvided = pemPassword != null && pemPassword.length > 0;

        // Two decryptors come from the same password: one for encrypted PKCS#8 key infos and one
        // for OpenSSL-style encrypted key pairs.
        InputDecryptorProvider pkcs8DecryptorProvider = new JcePKCSPBEInputDecryptorProviderBuilder().build(pemPassword);
        PEMDecryptorProvider keyPassUnlocker = new JcePEMDecryptorProviderBuilder().build(pemPassword);

        List<X509Certificate> certs = new ArrayList();
        List<PrivateKey> keys = new ArrayList();
        JcaPEMKeyConverter keyConverter = new JcaPEMKeyConverter();

        try {
            // A non-null locationHint is opened as a file path and the reader argument goes
            // unread; only a null hint parses the reader.
            PEMParser parser = locationHint == null ? new PEMParser(reader) : new PEMParser(new FileReader(locationHint));
            // For a reader source, its toString labels the input in logs and error messages.
            if (locationHint == null) locationHint = reader.toString();
            Object pemObject = parser.readObject();
            while (pemObject != null) {
                Logger.debug("{0} --| Read {1}: {2}", locationHint, pemObject.getClass().getSimpleName(), pemObject);

                // Reset for each PEM object so nothing from the previous entry carries over.
                PEMKeyPair pemKeyPair = null;
                PrivateKey privateKey = null;
                PrivateKeyInfo privateKeyInfo = null;
                X509Certificate cert = null;

                // A certificate that fails conversion aborts the whole read, with the location
                // added to the message.
                if (pemObject instanceof X509CertificateHolder) {
                    // attempt to force bouncycastle
                    try {
                        cert = certificateConverter.getCertificate((X509CertificateHolder) pemObject);
                    } catch (CertificateException e) {
                        throw new CertificateException("error reading certificate from " + locationHint + ": " + e.getMessage(), e);
                    }
                } else if (pemObject instanceof X509TrustedCertificateBlock) {
                    // attempt to force bouncycastle
                    try {
                        // Only the certificate holder inside the trusted block is converted; its
                        // trust settings are dropped.
                        cert = certificateConverter.getCertificate(((X509TrustedCertificateBlock) pemObject).getCertificateHolder());
                    } catch (CertificateException e) {
                        throw new CertificateException("error reading certificate from " + locationHint + ": " + e.getMessage(), e);
                    }
                } else if (pemObject instanceof PEMEncryptedKeyPair) {
                    // An encrypted key pair without a password throws rather than being skipped,
                    // so no later entries are read.
                    if (filePasswordProvided) {
                        // Found a pem with a password
                        try {
                            pemKeyPair = ((PEMEncryptedKeyPair) pemObject).decryptKeyPair(keyPassUnlocker);
                        } catch (IOException e) {
                            throw new CertificateException("error decrypting private key from " + locationHint + ": " + e.getMessage(), e);
                        }
                    } else {
                        throw new CertificateException("certificate's private key requires password");
                    }
                } else if (pemObject instanceof PEMKeyPair) {
                    pemKeyPair = (PEMKeyPair) pemObject;

                } else if (pemObject instanceof PKCS8EncryptedPrivateKeyInfo) {
                    try {
                        if (filePasswordProvided) {
                            PKCS8EncryptedPrivateKeyInfo encPrivateKeyInfo = (PKCS8EncryptedPrivateKeyInfo) pemObject;

                            privateKeyInfo = encPrivateKeyInfo.decryptPrivateKeyInfo(pkcs8DecryptorProvider);
                        } else {
                            // This exception is not a PKCSException, so the catch below lets it
                            // pass straight out of the method.
                            throw new CertificateException("certificate's private key requires password");
                        }
                    } catch (PKCSException e) {
                        throw new CertificateException("error decrypting private key from " + locationHint + ": " + e.getMessage(), e);
                    }
                } else if (pemObject instanceof PrivateKeyInfo) {
                    privateKeyInfo = (PrivateKeyInfo) pemObject;
                } else {
                    // Objects of any other PEM type are logged and skipped without failing the
                    // read.
                    Logger.warn("Unsupported/unrelated PEM object of type {0}. Ignoring", pemObject.getClass());
                }

                // Convert private key objects to be readable by java
                if (pemKeyPair != null) {
                    privateKey = keyConverter.getKeyPair(pemKeyPair).getPrivate();
                } else if (privateKeyInfo != null) {
                    privateKey = keyConverter.getPrivateKey(privateKeyInfo);
                }

                // Now if sucessfuly converted one of the above:
                if (privateKey != null) {
                    keys.add(privateKey);
                } else if (cert != null) {
                    certs.add(cert);
                }


                pemObject = parser.readObject();
            }
        } catch (IOException e) {
            // Stream and parse failures become a CertificateException; entries collected so far
            // are discarded.
            throw new CertificateException("error reading from PEM file: " + e.getMessage(), e);
        }

        Logger.debug("Client Certificate File {0}: Found {1} certificates and {2} private keys", locationHint, certs.size(), keys.size());

        // Keys come first in the pair and certificates second; either list may be empty, for
        // example when a PEM holds only certificates.
        return new Pair<>(keys, certs);
    }
}
