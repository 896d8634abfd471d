/*
 * The stand-in servers of stubs/, on 127.0.0.1:80, where stubs/hosts maps the hosts the code names (the URLs
 * carry no port): the news server, the app download server, the weather server, the push server and the
 * game SDK's update server.
 */
package com.valnerel.stub;

import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;

public class StubServer {
    private final HttpServer mServer;

    private StubServer() throws Exception {
        mServer = HttpServer.create(new InetSocketAddress("127.0.0.1", 80), 0);
        mServer.createContext(NewsServer.PATH, new NewsServer("stubs/data/news.json"));
        mServer.createContext("/dap/", new DownloadServer("stubs/data/downloads"));
        mServer.createContext(WeatherServer.PATH, new WeatherServer("stubs/data/weather.json"));
        mServer.createContext("/wdDPS/", new PushServer("stubs/data/push.json"));
        GameUpdateServer games = new GameUpdateServer("stubs/data/games.json", "stubs/data/downloads");
        mServer.createContext("/sdkquery.php", games);
        mServer.createContext("/sdkstatistics.php", games);
        mServer.start();
    }

    public static StubServer start() throws Exception {
        return new StubServer();
    }

    public void stop() {
        mServer.stop(0);
    }
}
