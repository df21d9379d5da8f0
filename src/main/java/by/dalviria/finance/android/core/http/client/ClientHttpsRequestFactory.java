/*
 * Spring request factory that, before it opens any HTTPS connection, builds a fresh TLS context
 * and installs that context's socket factory as the process-wide default. It then lets the plain
 * Spring factory open the connection as usual.
 */
package by.dalviria.finance.android.core.http.client;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.Proxy;
import java.net.URL;
import java.security.KeyManagementException;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;

import org.springframework.http.client.SimpleClientHttpRequestFactory;

public class ClientHttpsRequestFactory extends SimpleClientHttpRequestFactory {

    public ClientHttpsRequestFactory() {
        super();
    }

    @Override
    protected HttpURLConnection openConnection(URL url, Proxy proxy) throws IOException {
        // Plain HTTP URLs skip the TLS setup and go straight to the Spring factory.
        if (url.getProtocol().equals("https")) {
            SSLContext sslctx;

            // Setup failures are rethrown as IOException carrying only the message, which matches
            // the method's declared exception.
            try {
                sslctx = SSLContext.getInstance("TLS");
            } catch (NoSuchAlgorithmException e) {
                throw new IOException(e.getMessage());
            }
            try {
                // Default trust managers: server certificates are checked against the system trust store
                sslctx.init(null, null, new SecureRandom());

                // This is a static setter. Every HttpsURLConnection created afterwards in the
                // process uses this factory, not just the one opened here.
                HttpsURLConnection.setDefaultSSLSocketFactory(sslctx.getSocketFactory());
            } catch (KeyManagementException e) {
                throw new IOException(e.getMessage());
            }
        }
        return super.openConnection(url, proxy);
    }
}
