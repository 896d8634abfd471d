/*
 * Stand-in for the app download servers (download.weather-apps.example and the like), which can't be had: a
 * request naming a file (query "name") gets the file of that name, whatever its extension, from
 * stubs/data/downloads (app APKs, icons, app lists). StubServer serves it.
 */
package com.valnerel.stub;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.IOException;
import java.io.OutputStream;
import java.nio.file.DirectoryStream;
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
        Path file = null;
        if (name != null) {
            try (DirectoryStream<Path> files = Files.newDirectoryStream(mDir, name + ".*")) {
                for (Path found : files) {
                    file = found;
                }
            }
        }
        if (file == null || !Files.isRegularFile(file)) {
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
