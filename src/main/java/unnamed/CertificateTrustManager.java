/*
 * Builds a trust manager from two X.509 certificates read from fixed local files, and passes every
 * trust decision to the JDK's own X509 trust manager. The constructor parses both certificates and
 * stores them as trusted entries in a new in-memory JKS key store. It then initialises a SunX509
 * trust manager factory on that store and keeps the first extended trust manager the factory
 * returns. Each override hands its arguments to that delegate unchanged, so a peer chain is
 * accepted exactly when the JDK implementation accepts it against these two anchors. Any failure
 * during construction is rethrown as it is, whether checked or not.
 */
package unnamed;

import java.net.Socket;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.nio.file.StandardOpenOption;
import java.security.KeyStore;
import java.security.cert.Certificate;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;

import javax.net.ssl.SSLEngine;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509ExtendedTrustManager;

public class CertificateTrustManager extends X509ExtendedTrustManager {

	/**
	 * Set only in the constructor, which throws if it finds no extended trust manager, so a
	 * constructed instance always has a non-null delegate.
	 */
	private X509ExtendedTrustManager delegate;

	public CertificateTrustManager() {
		try {
			Certificate ca = CertificateFactory.getInstance("X509")
					.generateCertificate(Files.newInputStream(Paths.get("X:\\local.storage\\x509\\root-ca.crt"), StandardOpenOption.READ));
			Certificate client = CertificateFactory.getInstance("X509")
					.generateCertificate(Files.newInputStream(Paths.get("X:\\local.storage\\x509\\mongodb-user-alice.pem"), StandardOpenOption.READ));

			KeyStore ks = KeyStore.getInstance("JKS");
			// Loading with a null stream creates an empty store; this must happen before any entry
			// can be added.
			ks.load(null, "".toCharArray());
			// Each certificate gets its own alias, because setting an entry under an alias that
			// already exists replaces the earlier entry.
			ks.setCertificateEntry("myCert", ca);
			ks.setCertificateEntry("myCert2", client);

			TrustManagerFactory tmf = TrustManagerFactory.getInstance("SunX509");
			tmf.init(ks);
			// The first X509ExtendedTrustManager is chosen so that the socket- and engine-aware
			// checks below have a delegate that supports them.
			for (TrustManager tm : tmf.getTrustManagers()) {
				if (tm instanceof X509ExtendedTrustManager) {
					delegate = (X509ExtendedTrustManager) tm;
					return;
				}
			}
			// Reached only when the factory returned no extended trust manager.
			throw new Exception("Couldn't initialize");
		}
		catch (Throwable t) {
			// sneakyThrow never returns, and the throw keyword only tells the compiler that the
			// constructor ends here.
			throw sneakyThrow(t);
		}
	}

	/**
	 * Like every check below, this returns normally when the delegate accepts the chain and throws
	 * CertificateException when it rejects it.
	 */
	@Override
	public void checkClientTrusted(X509Certificate[] chain, String authType, Socket socket) throws CertificateException {
		delegate.checkClientTrusted(chain, authType, socket);
	}

	@Override
	public void checkServerTrusted(X509Certificate[] chain, String authType, Socket socket) throws CertificateException {
		delegate.checkServerTrusted(chain, authType, socket);
	}

	@Override
	public void checkClientTrusted(X509Certificate[] chain, String authType, SSLEngine engine) throws CertificateException {
		delegate.checkClientTrusted(chain, authType, engine);
	}

	@Override
	public void checkServerTrusted(X509Certificate[] chain, String authType, SSLEngine engine) throws CertificateException {
		delegate.checkServerTrusted(chain, authType, engine);
	}

	@Override
	public void checkClientTrusted(X509Certificate[] xcs, String string) throws CertificateException {
		delegate.checkClientTrusted(xcs, string);
	}

	@Override
	public void checkServerTrusted(X509Certificate[] xcs, String string) throws CertificateException {
		delegate.checkServerTrusted(xcs, string);
	}

	@Override
	public X509Certificate[] getAcceptedIssuers() {
		return delegate.getAcceptedIssuers();
	}

	/** Rethrows any throwable unchanged, without declaring checked exceptions. */
	@SuppressWarnings("unchecked")
	private static <E extends Throwable> RuntimeException sneakyThrow(Throwable t) throws E {
		throw (E) t;
	}
}
