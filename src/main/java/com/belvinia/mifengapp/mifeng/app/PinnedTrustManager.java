/*
 * X509 trust manager for server connections that adds checks on top of the platform's default
 * trust managers. A server chain must be non-empty, use an RSA auth type and pass every default
 * manager; then at least one certificate must be valid for a configured server domain through
 * ServerHostnameVerifier, and at least one certificate's RSA modulus must equal one of three fixed
 * values. Each failed check ends the handshake with an exception, and the default managers are
 * loaded once in the constructor.
 */
package com.belvinia.mifengapp.mifeng.app;

import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.security.interfaces.RSAPublicKey;

import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

import org.apache.commons.lang.StringUtils;

public class PinnedTrustManager implements X509TrustManager {

    /**
     * Obtained from a factory initialized with a null KeyStore, which gives the system's default
     * CA store; each entry is cast to X509TrustManager in checkServerTrusted.
     */
    private TrustManager[] delegates;

    /**
     * Checked exceptions from the factory are wrapped in RuntimeException, so constructing this
     * object fails outright if the default managers cannot be built.
     */
    public PinnedTrustManager() {
        try {
            TrustManagerFactory tmf = TrustManagerFactory.getInstance("X509");
            tmf.init((KeyStore) null);
            delegates = tmf.getTrustManagers();
        } catch (NoSuchAlgorithmException e) {
            throw new RuntimeException(e);
        } catch (KeyStoreException e) {
            throw new RuntimeException(e);
        }
    }

    @Override
    public void checkClientTrusted(X509Certificate[] x509Certificates, String s) {

    }

    /**
     * Checks run from cheapest to most expensive, and the first failure throws. A null or empty
     * chain throws IllegalArgumentException rather than CertificateException.
     */
    @Override
    public void checkServerTrusted(X509Certificate[] x509Certificates, String authType)
            throws CertificateException {

        if (x509Certificates == null) {
            throw new IllegalArgumentException("X509Certificate array is null");
        }

        if (x509Certificates.length == 0) {
            throw new IllegalArgumentException("X509Certificate array is empty");
        }

        // containsIgnoreCase accepts values like "ECDHE_RSA" or "rsa" and rejects "ECDHE_ECDSA"; a
        // null authType gives false and throws here.
        if (!StringUtils.containsIgnoreCase(authType, "RSA")) {
            throw new CertificateException("AuthType is not RSA:" + authType);
        }

        // First let's use the default TrustManager to check whether the certificates
        // this server provides are trusted.
        for (TrustManager delegate : delegates) {
            ((X509TrustManager) delegate).checkServerTrusted(x509Certificates, authType);
        }

        // Now let's check the domain name.
        if (!hasMatchingDomain(x509Certificates)) {
            // Any certificate in the chain may carry the matching domain, not only the leaf.
            throw new CertificateException("Domain not match!");
        }

        // Finally we compare the public key.
        if (!hasMatchingPublicKey(x509Certificates)) {
            // Reached only after chain validation and the domain check have both passed.
            throw new CertificateException("PublicKey not match!");
        }
    }

    @Override
    public X509Certificate[] getAcceptedIssuers() {
        return new X509Certificate[0];
    }

    /**
     * Returns true at the first certificate whose names match any configured server; false for a
     * chain with no match.
     */
    private boolean hasMatchingDomain(X509Certificate[] certificates) {
        for (X509Certificate certificate : certificates) {
            if (ServerHostnameVerifier.INSTANCE.matchesAnyServer(certificate)) {
                return true;
            }
        }
        return false;
    }

    /**
     * The modulus is turned into lowercase hex with no leading zeros and compared
     * case-insensitively with the three accepted values; a match on any certificate in the chain,
     * leaf or issuer, is enough.
     */
    private boolean hasMatchingPublicKey(X509Certificate[] certificates) {
        for (X509Certificate certificate : certificates) {
            RSAPublicKey publicKey = (RSAPublicKey) certificate.getPublicKey();
            // to hex
            final String pubHex = publicKey.getModulus().toString(16);
            if ("a95adf13088e9a361012d66f4f19831c253db8a8dd5f953eb6fc4f47826d9ae03aec023b79376108ee99595583a2ccdb79c6e87dbaeed9c636c88011396da0fcaa8bff3f4fead23b8b8a92d9f13dfb5705eeef664185bb173015a1ea4b851ae3efff8053420dfabb756c012ccc8fde8bc8b7e2bbfbf5a3f0c3fa58b9089d3283ec0a9b833eb22b16d02785580990f415e204f9781566656adc4144f4529f13fedcec822a6b38f0ff2256e94e22ff3569fa12d838122f40c3c189b9c7e49a00377e168fb424059136c9c43c4946a4685e94dc4fcac1a4224a8489426d6d26e1804d4bfe858c10fb5c8710e753c55e711ecef8f3a1de4dca8c11b65ed4b404a9c7".equalsIgnoreCase(pubHex) ||
                            "ccc20d20b9538d7069ff0dc55fbd63dcd93d812a1ba8d358666bb599bb7cfce8102cad99c22801d08eb3014777d0ca5213426af2fce2d5d8d39ebbf047a999e0476bf9ab06c059e26b7e93648275aba6146db10749d91a78f5d4d84c92facaf92cded3f8ef383bc78ec47a7144c861442de014f534035bfcdf1895e8612fc72a765d0f4ace41853e2739cc45204b189f6ce79c63d95f5dc82b463ed654fbd6752c75a2731ecfeacbb991a0718abde9a7f7c89d0abb4e1a48c0321b052a06948d244257a40bf70c3bd090e295637c1132359a12c51af99efb07576beb6c2b64d030e5c5b12fe6229d4df5a813274823606a3de336e01fed3c0eb90df6e60c8a11".equalsIgnoreCase(pubHex)||
            "9cd30cf05ae52e47b7725d3783b3686330ead735261925e1bdbe35f170922fb7b84b4105aba99e350858ecb12ac468870ba3e375e4e6f3a76271ba7981601fd7919a9ff3d0786771c8690e9591cffee699e9603c48cc7eca4d7712249d471b5aebb9ec1e37001c9cac7ba705eace4aebbd41e53698b9cbfd6d3c9668df232a42900c867467c87fa59ab8526114133f65e98287cbdbfa0e56f68689f3853f9786afb0dc1aef6b0d95167dc42ba065b299043675806bac4af31b9049782fa2964f2a20252904c674c0d031cd8f31389516baa833b843f1b11fc3307fa27931133d2d36f8e3fcf2336ab93931c5afc48d0d1d641633aafa8429b6d40bc0d87dc393"
                                    .equalsIgnoreCase(pubHex)
            )
                return true;
        }
        return false;
    }
}
