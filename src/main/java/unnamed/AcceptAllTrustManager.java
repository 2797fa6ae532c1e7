/*
 * Implements X509TrustManager with check methods that return without inspecting the chain or auth
 * type, so they never throw.
 */
package unnamed;

import java.security.cert.X509Certificate;

import javax.net.ssl.X509TrustManager;

public class AcceptAllTrustManager implements X509TrustManager {

    @Override
    public void checkClientTrusted(X509Certificate[] xcs, String string) {
    }

    @Override
    public void checkServerTrusted(X509Certificate[] xcs, String string) {
    }

    @Override
    public X509Certificate[] getAcceptedIssuers() {
        // Empty array, not null, so callers see zero accepted issuers.
        return new X509Certificate[0];
    }
}
