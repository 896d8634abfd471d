/*
 * The stand-in servers of stubs/, on 127.0.0.1:80 and, over TLS, on 127.0.0.1:443, where stubs/hosts maps the
 * hosts the code names (the URLs carry no port): the news server, the app download server, the weather server,
 * the push server and the game SDK's update server. The TLS key and certificate are in stubs/data/stub.p12,
 * which the tests and the start command also name as the JVM's trust store.
 */
package com.valnerel.stub;

import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.FileInputStream;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.security.KeyStore;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public class StubServer {
    private static final char[] KEY_PASSWORD = "stubserver".toCharArray();

    private final HttpServer mServer;
    private final HttpsServer mSecureServer;

    private StubServer() throws Exception {
        mServer = HttpServer.create(new InetSocketAddress("127.0.0.1", 80), 0);
        mSecureServer = HttpsServer.create(new InetSocketAddress("127.0.0.1", 443), 0);
        KeyStore keys = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream("stubs/data/stub.p12")) {
            keys.load(in, KEY_PASSWORD);
        }
        KeyManagerFactory keyManagers = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        keyManagers.init(keys, KEY_PASSWORD);
        SSLContext tls = SSLContext.getInstance("TLS");
        tls.init(keyManagers.getKeyManagers(), null, null);
        mSecureServer.setHttpsConfigurator(new HttpsConfigurator(tls));

        NewsServer news = new NewsServer("stubs/data/news.json");
        DownloadServer downloads = new DownloadServer("stubs/data/downloads");
        WeatherServer weather = new WeatherServer("stubs/data/weather.json");
        PushServer push = new PushServer("stubs/data/push.json");
        GameUpdateServer games = new GameUpdateServer("stubs/data/games.json", "stubs/data/downloads");
        for (HttpServer server : new HttpServer[] {mServer, mSecureServer}) {
            server.createContext(NewsServer.PATH, news);
            server.createContext("/dap/", downloads);
            server.createContext(WeatherServer.PATH, weather);
            server.createContext("/wdDPS/", push);
            server.createContext("/sdkquery.php", games);
            server.createContext("/sdkstatistics.php", games);
            server.start();
        }
    }

    public static StubServer start() throws Exception {
        return new StubServer();
    }

    public void stop() {
        mServer.stop(0);
        mSecureServer.stop(0);
    }
}
