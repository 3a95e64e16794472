/*
 * Host name check for TLS sessions that ignores the requested host and accepts a session when its
 * leaf certificate is valid for any domain in the configured server list. The shared INSTANCE also
 * serves PinnedTrustManager's domain check, so both paths use the same rule.
 */
package com.belvinia.mifengapp.mifeng.app;

import com.belvinia.mifengapp.mifeng.network.server.Server;
import com.belvinia.mifengapp.mifeng.network.server.ServerConfig;

import java.security.cert.X509Certificate;
import java.util.List;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.SSLException;
import javax.net.ssl.SSLSession;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ServerHostnameVerifier implements HostnameVerifier {
    private static final Logger logger = LoggerFactory
            .getLogger(ServerHostnameVerifier.class);

    /**
     * The constructor is private, so this is the only instance.
     */
    public final static ServerHostnameVerifier INSTANCE = new ServerHostnameVerifier();

    private ServerHostnameVerifier() {
    }

    /**
     * Takes element 0 of the peer chain, the leaf; the hostname argument is used only in the error
     * log, and an SSLException such as an unverified peer returns false.
     */
    @Override
    public boolean verify(String hostname, SSLSession session) {
        try {
            // First, look for matches in the domain names of the servers.
            X509Certificate x509Certificate = (X509Certificate) session.getPeerCertificates()[0];
            return matchesAnyServer(x509Certificate);
        } catch (SSLException e) {
            logger.error(hostname + " not match!", e);
        }
        return false;
    }

    /**
     * Tries each configured server domain against the certificate's names, including wildcards,
     * returning at the first match; an empty server list gives false.
     */
    public boolean matchesAnyServer(X509Certificate certificate) {
        List<Server> servers = ServerConfig.getInstance().getServers();
        for (Server server : servers) {
            if (com.squareup.okhttp.internal.tls.OkHostnameVerifier.INSTANCE.verify(server.getDomain(), certificate)) {
                return true;
            }
        }
        return false;
    }


}
