/*
 * Builds an in-memory key store from two certificate files and a PEM file holding a private key
 * and its certificate chain, then keeps the key manager that a SunX509 factory creates over that
 * store. Every key-manager method forwards unchanged to that manager, and any construction failure
 * leaves as the original throwable.
 */
package unnamed;

import java.net.Socket;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.nio.file.StandardOpenOption;
import java.security.KeyStore;
import java.security.Principal;
import java.security.PrivateKey;
import java.security.cert.Certificate;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.List;

import javax.net.ssl.KeyManager;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.X509ExtendedKeyManager;

import org.apache.commons.math3.util.Pair;

public class ClientKeyManager extends X509ExtendedKeyManager
{
	/**
	 * Set only by the constructor, and never null once a constructor returns normally.
	 */
	private X509ExtendedKeyManager delegate;

	public ClientKeyManager() {
		try {
			Certificate ca = CertificateFactory.getInstance("X509")
					.generateCertificate(Files.newInputStream(Paths.get("X:\\local.storage\\x509\\root-ca.crt"), StandardOpenOption.READ));
			Certificate ca2 = CertificateFactory.getInstance("X509")
					.generateCertificate(Files.newInputStream(Paths.get("X:\\local.storage\\x509\\mongodb-instances.crt"), StandardOpenOption.READ));
			Pair<List<PrivateKey>, List<X509Certificate>> client = PemUtils.readPemEntries("X:\\local.storage\\x509\\mongodb-user-alice.pem", null, null);

			KeyStore ks = KeyStore.getInstance("JKS");
			// Loading from a null stream makes an empty store that entries can then be added to.
			ks.load(null, "".toCharArray());
			ks.setCertificateEntry("myCert", ca);
			// Only the first private key in the PEM file is used, with all of its certificates as
			// the chain, and an empty key list throws here.
			ks.setKeyEntry("myCert2", client.getFirst().get(0), "".toCharArray(), client.getSecond().toArray(new Certificate[0]));
			ks.setCertificateEntry("myCert3", ca2);

			KeyManagerFactory kmf = KeyManagerFactory.getInstance("SunX509");
			kmf.init(ks, "".toCharArray());
			// The first X509ExtendedKeyManager found is kept, and if there is none, the exception
			// below is raised.
			for (KeyManager km : kmf.getKeyManagers()) {
				if (km instanceof X509ExtendedKeyManager) {
					delegate = (X509ExtendedKeyManager) km;
					return;
				}
			}

			throw new Exception("Couldn't initialize");
		}
		catch (Throwable t) {
			// sneakyThrow never returns, so this throw only marks the path as ending for the
			// compiler.
			throw sneakyThrow(t);
		}
	}

	public KeyManager getDelegate() {
		return delegate;
	}

	@Override
	public String[] getClientAliases(String keyType, Principal[] issuers) {
		return delegate.getClientAliases(keyType, issuers);
	}

	@Override
	public String chooseClientAlias(String[] keyType, Principal[] issuers, Socket socket) {
		return delegate.chooseClientAlias(keyType, issuers, socket);
	}

	@Override
	public String[] getServerAliases(String keyType, Principal[] issuers) {
		return delegate.getServerAliases(keyType, issuers);
	}

	@Override
	public String chooseServerAlias(String keyType, Principal[] issuers, Socket socket) {
		return delegate.chooseServerAlias(keyType, issuers, socket);
	}

	@Override
	public X509Certificate[] getCertificateChain(String alias) {
		return delegate.getCertificateChain(alias);
	}

	@Override
	public PrivateKey getPrivateKey(String alias) {
		return delegate.getPrivateKey(alias);
	}

	/** Rethrows any throwable unchanged, without declaring checked exceptions. */
	@SuppressWarnings("unchecked")
	private static <E extends Throwable> RuntimeException sneakyThrow(Throwable t) throws E {
		// The cast is unchecked and erased at runtime, so the throwable leaves as it is, even when
		// it is a checked exception.
		throw (E) t;
	}
}
