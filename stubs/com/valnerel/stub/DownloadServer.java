/*
 * Stand-in for the app download servers (download.weather-apps.example and the like), which can't be had: a
 * request naming an app (query "name") gets that app's file from stubs/data/downloads. StubServer serves it.
 */
package com.valnerel.stub;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.IOException;
import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

public class DownloadServer implements HttpHandler {
    private final Path mDir;

    public DownloadServer(String dir) {
        mDir = Paths.get(dir);
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        String query = exchange.getRequestURI().getRawQuery();
        String name = null;
        for (String pair : query == null ? new String[0] : query.split("&")) {
            if (pair.startsWith("name=")) {
                name = pair.substring("name=".length());
            }
        }
        Path file = name == null ? null : mDir.resolve(name + ".apk").normalize();
        if (file == null || !file.startsWith(mDir) || !Files.isRegularFile(file)) {
            exchange.sendResponseHeaders(404, -1);
            exchange.close();
            return;
        }
        byte[] bytes = Files.readAllBytes(file);
        exchange.sendResponseHeaders(200, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}
