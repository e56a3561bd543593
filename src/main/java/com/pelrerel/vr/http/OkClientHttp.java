/*
 * Builds OkHttp clients with 60-second connect, write and read timeouts, plus one variant with a
 * caller-set timeout and an in-memory cookie jar. getSharedClient builds one client lazily under a
 * class lock and then returns that same instance. newSslClient adds a caller's socket factory
 * paired with the platform trust manager. Given null, it falls back to the default client.
 */
package com.pelrerel.vr.http;

import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

import okhttp3.Cookie;
import okhttp3.CookieJar;
import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;

public class OkClientHttp {

    /**
     * Null until the first getSharedClient call, and written only inside the class lock.
     */
    private static OkHttpClient sharedClient=null;
    public static OkHttpClient getSharedClient(){
        synchronized (OkClientHttp.class){
            if(sharedClient==null){
                // Passing null makes newSslClient return newDefaultClient, so the shared client
                // has no custom socket factory.
                sharedClient  = new OkClientHttp().newSslClient(null);
            }
        }
        return sharedClient;
    }

    public OkHttpClient newDefaultClient(){
        OkHttpClient.Builder builder = new OkHttpClient.Builder();

        builder.connectTimeout(60, TimeUnit.SECONDS);
        builder.writeTimeout(60, TimeUnit.SECONDS);
        builder.readTimeout(60, TimeUnit.SECONDS);

        return builder.build();
    }

    public OkHttpClient newSslClient(SSLSocketFactory sslSocketFactory) {
        if(sslSocketFactory ==null){
            return newDefaultClient();
        }

        // OkHttp's sslSocketFactory(factory, trustManager) takes both arguments; this supplies the
        // X509 manager from the system trust store.
        final X509TrustManager x509TrustManager = defaultTrustManager();

        OkHttpClient.Builder builder = new OkHttpClient().newBuilder();

        builder.sslSocketFactory(sslSocketFactory, x509TrustManager);

        builder.connectTimeout(60, TimeUnit.SECONDS);
        builder.writeTimeout(60, TimeUnit.SECONDS);
        builder.readTimeout(60, TimeUnit.SECONDS);

        return builder.build();
    }

    // The platform's trust manager, which validates server certificates.
    private static X509TrustManager defaultTrustManager() {
        try {
            TrustManagerFactory trustManagerFactory =
                    TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
            // A null KeyStore makes the factory use the system's default trusted certificates.
            trustManagerFactory.init((KeyStore) null);
            // The first X509 trust manager found is returned. If there is none, or the algorithm
            // lookup or init fails, the method throws IllegalStateException.
            for (TrustManager trustManager : trustManagerFactory.getTrustManagers()) {
                if (trustManager instanceof X509TrustManager) {
                    return (X509TrustManager) trustManager;
                }
            }
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
        throw new IllegalStateException("No default X509TrustManager");
    }

    /**
     * timeout 있는 default 서비스용
     */
    public OkHttpClient newTimedClient() {
        OkHttpClient.Builder builder = new OkHttpClient.Builder();

        builder.connectTimeout(60, TimeUnit.SECONDS);
        builder.writeTimeout(60, TimeUnit.SECONDS);
        builder.readTimeout(60, TimeUnit.SECONDS);

        return builder.build();
    }

    /**
     * Client that keeps cookies between calls and does not follow redirects.
     */
    public OkHttpClient newCookieClient(long seconds) {
        OkHttpClient.Builder builder = new OkHttpClient.Builder()
                .cookieJar(new MyCookieJar());

        // The one argument sets all three timeouts alike; for example, 30 gives 30 seconds each
        // for connect, write and read.
        builder.connectTimeout(seconds, TimeUnit.SECONDS);
        builder.writeTimeout(seconds, TimeUnit.SECONDS);
        builder.readTimeout(seconds, TimeUnit.SECONDS);
        // With redirects off, a 3xx response is returned to the caller instead of being followed.
        builder.followRedirects(false);

        return builder.build();
    }

    /**
     * Keeps only the last list saved. Each response replaces the whole list rather than merging,
     * and loadForRequest gives only the cookies that match the request's URL.
     */
    public class MyCookieJar implements CookieJar {

        /**
         * Raw list from the most recent saveFromResponse call; null before the first save.
         */
        private List cookies;

        @Override
        public List loadForRequest(HttpUrl httpUrl) {
            // Filters on each request, so a saved cookie whose domain or path does not match the
            // URL is kept but not sent.
            List matching = new ArrayList();
            if (cookies != null)
                for (Object cookie : cookies)
                    if (((Cookie) cookie).matches(httpUrl))
                        matching.add(cookie);
            return matching;
        }

        @Override
        public void saveFromResponse(HttpUrl httpUrl, List list) {
            // Assigning replaces the list, so saving one response's cookies drops every cookie
            // saved earlier, including those for other hosts.
            this.cookies = list;
        }
    }
}
