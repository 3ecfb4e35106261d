/*
 * Builds one process-wide HTTP client when the class loads and hands it out through getInstance,
 * so the GET and form POST calls in RestWebService reuse pooled connections. The client sits on a
 * thread-safe connection manager, so requests from several background tasks can share it at the
 * same time.
 */
package com.elbeto.makook.controller.server;

import org.apache.http.HttpVersion;
import org.apache.http.client.HttpClient;
import org.apache.http.conn.ClientConnectionManager;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.scheme.SocketFactory;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;

public class RestHttpClientManager {
    private static RestHttpClientManager ourInstance = new RestHttpClientManager();

    public HttpClient client;

    public static RestHttpClientManager getInstance() {
        return ourInstance;
    }

    private RestHttpClientManager() {
        SchemeRegistry schemeRegistry = new SchemeRegistry();
        SocketFactory socketFactory = PlainSocketFactory.getSocketFactory();
        // Only the http scheme on port 80 is registered, so this client can open plain-socket http
        // connections only.
        schemeRegistry.register(new Scheme("http", socketFactory, 80));

        HttpParams params = new BasicHttpParams();
        HttpConnectionParams.setTcpNoDelay(params, true);
        HttpProtocolParams.setVersion(params, HttpVersion.HTTP_1_1);
        // Disables Expect: 100-continue so POST bodies go out at once instead of waiting for an
        // interim reply.
        HttpProtocolParams.setUseExpectContinue(params, false);
        ClientConnectionManager manager = new ThreadSafeClientConnManager(params, schemeRegistry);

        client = new DefaultHttpClient(manager, params);
    }
}
