/*
 * Builds a TLS socket factory from optional X.509 certificate streams and an optional BKS client
 * key store. createSocketFactory gets trust and key managers from the two loaders and wraps the
 * custom trust manager so the platform's default trust is tried first. It then initialises an
 * SSLContext with them. A loader returns null when its input is missing or fails to load, and
 * SSLContext then falls back to installed defaults. Certificate streams are closed by their
 * loader, while the key store stream stays open for its caller.
 */
package unnamed;

import java.io.IOException;
import java.io.InputStream;
import java.security.KeyManagementException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.security.UnrecoverableKeyException;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;

import javax.net.ssl.KeyManager;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

public class SslSocketFactories {

    /**
     * Checked failures from the context and the trust manager constructor are rethrown as
     * AssertionError, so callers declare nothing. Load failures never reach here, because the
     * loaders catch them.
     */
    public static SSLSocketFactory createSocketFactory(InputStream[] certificateStreams,
                                                       InputStream clientBksStore, String secret) {
        try {
            TrustManager[] trustManagers = loadTrustManagers(certificateStreams);
            KeyManager[] keyManagers = loadKeyManagers(clientBksStore, secret);

            SSLContext c = SSLContext.getInstance("TLS");
            // without custom certificates the platform's default trust managers are used
            TrustManager[] contextTrustManagers = null;

            // When certificates are given, the only trust manager passed on is the fallback
            // wrapper around the first X509TrustManager built from them.
            if (trustManagers != null) {
                contextTrustManagers = new TrustManager[]{
                        new FallbackTrustManager(findX509TrustManager(trustManagers))};
            }
            // A null key or trust manager array makes init use the highest-priority installed
            // provider's default.
            c.init(keyManagers, contextTrustManagers, new SecureRandom());
            return c.getSocketFactory();
        } catch (final NoSuchAlgorithmException e) {
            throw new AssertionError(e);
        } catch (KeyManagementException e) {
            throw new AssertionError(e);
        } catch (KeyStoreException e) {
            throw new AssertionError(e);
        }
    }

    /**
     * Puts each stream's certificate into a fresh in-memory key store and returns that store's
     * trust managers. A null or empty array, or any exception while parsing or loading, yields
     * null.
     */
    private static TrustManager[] loadTrustManagers(InputStream... certificateStreams) {
        TrustManager[] trustManagers = null;
        if ((certificateStreams != null) && (certificateStreams.length > 0)) {
            try {
                CertificateFactory certFactory = CertificateFactory.getInstance("X.509");
                KeyStore keyStoreTrust;

                keyStoreTrust = KeyStore.getInstance(KeyStore.getDefaultType());
                // Loading with null creates an empty store, and entries can only be added after a
                // load call.
                keyStoreTrust.load(null); // 初始化

                int index = 0;
                for (InputStream certificate : certificateStreams) {
                    // Aliases follow stream order, so three streams give entries 0, 1 and 2 and
                    // none overwrites another.
                    String certificateAlias = Integer.toString(index++);
                    keyStoreTrust.setCertificateEntry(certificateAlias, certFactory
                            .generateCertificate(certificate));

                    if (certificate != null) {
                        try {
                            certificate.close();
                        } catch (IOException e) {
                            // ignore
                        }
                    }
                }
                TrustManagerFactory factory = TrustManagerFactory.getInstance(TrustManagerFactory
                        .getDefaultAlgorithm());
                // Initialising with this store makes the trust managers accept chains that lead to
                // these certificates.
                factory.init(keyStoreTrust);
                trustManagers = factory.getTrustManagers();
            } catch (NoSuchAlgorithmException e) {
                e.printStackTrace();
            } catch (CertificateException e) {
                e.printStackTrace();
            } catch (KeyStoreException e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                // Runs on both success and failure, and under the Closeable contract, closing a
                // stream already closed above has no effect.
                for (InputStream certificate : certificateStreams) {
                    if (certificate != null) {
                        try {
                            certificate.close();
                        } catch (IOException e) {
                            // ignore
                        }
                    }
                }
            }
        }
        return trustManagers;
    }

    /**
     * Opens the stream as a BKS key store and builds key managers from it. Both the stream and the
     * secret must be non-null, and the same secret unlocks the store and recovers its keys. Any
     * failure is printed and gives null.
     */
    private static KeyManager[] loadKeyManagers(InputStream clientBksStore, String secret) {
        KeyManager[] keyManagers = null;
        KeyStore keyStore;

        if ((clientBksStore != null) && (secret != null)) {
            try {
                keyStore = KeyStore.getInstance("BKS");
                keyStore.load(clientBksStore, secret.toCharArray());

                KeyManagerFactory factory = KeyManagerFactory
                        .getInstance(KeyManagerFactory.getDefaultAlgorithm());
                factory.init(keyStore, secret.toCharArray());
                keyManagers = factory.getKeyManagers();
            } catch (KeyStoreException e) {
                e.printStackTrace();
            } catch (NoSuchAlgorithmException e) {
                e.printStackTrace();
            } catch (UnrecoverableKeyException e) {
                e.printStackTrace();
            } catch (CertificateException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return keyManagers;
    }

    /**
     * Returns the first X509TrustManager in the array, or null when there is none.
     */
    private static X509TrustManager findX509TrustManager(TrustManager[] trustManagers) {
        X509TrustManager x509TrustManager = null;
        for (TrustManager curTrustManager : trustManagers) {
            if (curTrustManager instanceof X509TrustManager) {
                x509TrustManager = (X509TrustManager) curTrustManager;
                break;
            }
        }
        return x509TrustManager;
    }

    /**
     * Accepts a server chain if either the platform's default trust or the custom certificates
     * accept it.
     */
    static class FallbackTrustManager implements X509TrustManager {
        private X509TrustManager defaultTrustManager;
        private X509TrustManager fallbackTrustManager;

        public FallbackTrustManager(X509TrustManager fallbackTrustManager) throws NoSuchAlgorithmException, KeyStoreException {
            TrustManagerFactory factory = TrustManagerFactory.getInstance(
                    TrustManagerFactory.getDefaultAlgorithm());

            // A null KeyStore makes the factory use the system's default trust anchors.
            factory.init((KeyStore) null);
            this.defaultTrustManager = findX509TrustManager(factory.getTrustManagers());
            this.fallbackTrustManager = fallbackTrustManager;
        }

        @Override
        public void checkClientTrusted(X509Certificate[] xcs, String str) throws CertificateException {
            // ignore
        }

        @Override
        public void checkServerTrusted(X509Certificate[] xcs, String str) throws CertificateException {
            try {
                defaultTrustManager.checkServerTrusted(xcs, str);
            } catch (CertificateException ex) {
                fallbackTrustManager.checkServerTrusted(xcs, str);
            }
        }

        @Override
        public X509Certificate[] getAcceptedIssuers() {
            return new X509Certificate[0];
        }
    }
}
