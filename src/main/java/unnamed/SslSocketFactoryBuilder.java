/*
 * Fluent builder for an SSLSocketFactory: callers call create, optionally register client key PEM
 * files, the protocol and the trust source, then call build. build loads every key file into an
 * in-memory BKS store, with one entry per private key and that file's certificates as the chain,
 * and turns the store into key managers. It then chooses an AcceptAllTrustManager or a
 * CertificatePinningTrustManager over the provider's certificates and initialises an SSLContext.
 * The trust setters overwrite one another, so the last one called wins. Every failure is logged or
 * wrapped as KeyStoreException2 and rethrown without a checked-exception declaration.
 */
package unnamed;

import java.io.IOException;
import java.security.KeyManagementException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.PrivateKey;
import java.security.SecureRandom;
import java.security.UnrecoverableKeyException;
import java.security.cert.Certificate;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

import javax.net.ssl.KeyManager;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;

import net.schmizz.sshj.userauth.password.PasswordUtils;

import org.apache.commons.math3.util.Pair;
import org.pmw.tinylog.Logger;

public class SslSocketFactoryBuilder {

	/** may be null */
	private Consumer listener = null;
	/**
	 * Each element is a Pair of a PEM path and its password, where null means no password. Entries
	 * keep the order in which they were added.
	 */
	private List keyEntries = new ArrayList<>(2);
	/**
	 * Passed unchanged to SSLContext.getInstance by build.
	 */
	private String protocol = "SSL";
	/**
	 * The defaults leave certSource at ACCEPT_ANY while certProvider is the platform source. build
	 * checks certProvider first, so a default builder takes the pinning path with platform
	 * certificates; only acceptAnyCertificates reaches the accept-all branch.
	 */
	private RootCaSource certSource = RootCaSource.DEFAULT;
	private CertificateSource certProvider = CertificateSourceFactory.forPlatform();

	/**
	 * Private, so instances come only from create.
	 */
	private SslSocketFactoryBuilder() {
	}

	public static SslSocketFactoryBuilder create() {
		return new SslSocketFactoryBuilder();
	}

	public SslSocketFactoryBuilder withListener(Consumer<X509Certificate> listener) {
		this.listener = listener;
		return this;
	}

	/**
	 * PEM file expected
	 * supports encrypted keys, provide password through addProtectedKeyFile
	 */
	public SslSocketFactoryBuilder addKeyFile(String pemFilePath) {

		// A null password marks an unencrypted key; build passes it on unchanged to PemUtils.
		keyEntries.add(new Pair<>(pemFilePath, null));
		return this;
	}

	/**
	 * PEM file expected
	 */
	public SslSocketFactoryBuilder addProtectedKeyFile(String pemFilePath, char[] privateKeyPass) {
		keyEntries.add(new Pair<>(pemFilePath, privateKeyPass));
		return this;
	}

	public SslSocketFactoryBuilder setProtocol(String sslOrSslv3) {
		this.protocol = sslOrSslv3;
		return this;
	}

	/**
	 * Clearing the provider is what makes build choose the AcceptAllTrustManager branch.
	 */
	public SslSocketFactoryBuilder acceptAnyCertificates() {
		this.certSource = RootCaSource.ACCEPT_ANY;
		this.certProvider = null;
		return this;
	}

	public SslSocketFactoryBuilder trustSystemCertificates() {
		this.certSource = RootCaSource.FROM_OS;
		this.certProvider = CertificateSourceFactory.forPlatform();
		return this;
	}

	/**
	 * The paths are handed to FileCertificateSource unchanged; certificates are read only when
	 * build runs.
	 */
	public SslSocketFactoryBuilder trustFiles(String... pathToTrustedCerts) {
		this.certSource = RootCaSource.FROM_FILE;
		this.certProvider = new FileCertificateSource(pathToTrustedCerts);
		return this;
	}

	public SslSocketFactoryBuilder trustResources(String... pathToTrustedCerts) {
		this.certSource = RootCaSource.FROM_RESOURCE;
		this.certProvider = new ResourceCertificateSource(pathToTrustedCerts);
		return this;
	}

	/**
	 * Overwrite all password entries saved within this builder, regardless of the entry they belong to
	 */
	public void wipePasswords() {
		// Blanks every stored password array. build reads these arrays, so this must be called
		// after build, not before it.
		keyEntries.forEach(entry -> PasswordUtils.blankOut((char[]) ((Pair) entry).getSecond()));
	}

	public SSLSocketFactory build() {
		try {
			try {
				// Stays empty when no key file was added, so the context then offers no client
				// key.
				KeyManager[] keyManagers = new KeyManager[0];

				//-- set up KeyManager[]
				if (keyEntries.size() > 0) {
					KeyStore keyStore = null;
					try {
						keyStore = KeyStore.getInstance("BKS");
						// A null stream creates an empty store ready for key entries.
						keyStore.load(null, "".toCharArray());
					} catch (IOException | CertificateException | NoSuchAlgorithmException | KeyStoreException e) {
						throw new KeyStoreException2("Error initializing SSL key store: " + e.getMessage(), e);
					}
					for (Object entry : keyEntries) {
						String entryKey = (String) ((Pair) entry).getFirst();
						char[] keyPwd = (char[]) ((Pair) entry).getSecond(); // may be null == no pwd
						// Reads the file into its private keys and certificates, decrypting with
						// keyPwd when it is not null.
						Pair<List<PrivateKey>, List<X509Certificate>> keys = PemUtils.readPemEntries(entryKey, keyPwd, null);
						if (keys.getFirst().size() < 1) {
							Logger.warn("NO private keys found");
							// One file without a private key aborts the whole build.
							throw new KeyStoreException2("No private keys found in " + keys);
						}
						// Every key from one file gets the same chain: all the certificates found
						// in that file.
						Certificate[] chainCerts = keys.getSecond().toArray(new Certificate[keys.getSecond().size()]);
						for (int i = 0; i < keys.getFirst().size(); ++i) {
							PrivateKey prvKey = (PrivateKey) keys.getFirst().get(i);
							// The alias is the path plus the index, so a file "client.pem" with
							// two keys gives "client.pem0" and "client.pem1". Adding the same file
							// twice reuses those aliases and overwrites them. Keys are stored
							// under the same password later passed to kmf.init, so that the
							// factory can recover them.
							keyStore.setKeyEntry(entryKey + i, prvKey, "".toCharArray(), chainCerts);
						}
					}
					KeyManagerFactory kmf = KeyManagerFactory.getInstance("SunX509");
					kmf.init(keyStore, "".toCharArray());
					keyManagers = kmf.getKeyManagers();
				}

				//-- set up TrustManager[]
				TrustManager[] trustManagers = null;
				// With the shown setters, the provider is null only after acceptAnyCertificates,
				// which also sets ACCEPT_ANY; the else branch rejects any other combination.
				if (certProvider == null) {
					if (certSource == RootCaSource.ACCEPT_ANY)
						trustManagers = new TrustManager[] {new AcceptAllTrustManager()};
					else {
						Logger.error("Certificate provider is null while factory is configured to NOT accept self-signed");
						throw new KeyStoreException2("SSL configuration error: invalid certificate provider");
					}
				} else {
					try {
						List<X509Certificate> trustedCerts = certProvider.getCertificates();
						// An empty certificate list is treated as a configuration error rather
						// than as trusting nothing.
						if (trustedCerts.isEmpty())
							throw new KeyStoreException2("SSL: No certificates found");
						trustManagers = new TrustManager[]{new CertificatePinningTrustManager(trustedCerts, listener)};

					} catch (CertificateSourceException e) {
						Logger.error(e, "Error getting certificates");
						throw new KeyStoreException2("Failed to get SSL certificates: " + e.getMessage(), e);
					}
				}

				// An unknown protocol name throws NoSuchAlgorithmException, which the handler
				// below wraps.
				SSLContext sc = SSLContext.getInstance(protocol);
				sc.init(keyManagers, trustManagers, new SecureRandom());
				return sc.getSocketFactory();
			} catch (KeyManagementException | KeyStoreException | UnrecoverableKeyException e) {
				Logger.error(e, "key management error");
				throw new KeyStoreException2("SSL key management error: " + e.getMessage(), e); // can't continue
			} catch (NoSuchAlgorithmException e) {
				Logger.error(e, "SSL, unsupported algorithm");
				throw new KeyStoreException2("Unsupported SSL algorithm, error: " + e.getMessage(), e);
			} catch (CertificateException e) {
				throw new KeyStoreException2("SSL error: " + e.getMessage(), e);
			}
			catch (KeyStoreException2 e)
			{
				// explicitly log exception
				Logger.error(e);
				throw e;
			}
		} catch (Throwable t) {
			// Rethrows everything unchanged, so build can let KeyStoreException2 and the JDK
			// exceptions out without declaring them.
			throw sneakyThrow(t);
		}
	}

	/** Rethrows any throwable unchanged, without declaring checked exceptions. */
	@SuppressWarnings("unchecked")
	private static <E extends Throwable> RuntimeException sneakyThrow(Throwable t) throws E {
		throw (E) t;
	}
}
