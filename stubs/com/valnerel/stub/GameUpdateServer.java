/*
 * Stand-in for the game SDK's update server (alter.example and the spare domain it names), a game server that
 * can't be had: sdkquery.php answers "list" with the components and the host APK updates, and "update" with
 * the host APK updates, of stubs/data/games.json, each with the size and md5 of its file in stubs/data/downloads and a URL that
 * DownloadServer serves, and "domain" with the spare domain; sdkstatistics.php takes posts and drops them.
 * StubServer serves it.
 */
package com.valnerel.stub;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.io.OutputStream;
import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.nio.file.DirectoryStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.MessageDigest;

public class GameUpdateServer implements HttpHandler {
    private final JSONObject mData;
    private final Path mFiles;

    public GameUpdateServer(String dataFile, String files) throws IOException, JSONException {
        mData = new JSONObject(new String(Files.readAllBytes(Paths.get(dataFile)), StandardCharsets.UTF_8));
        mFiles = Paths.get(files);
    }

    /** The entries with the size, md5 and URL of their files. */
    private JSONArray withFiles(JSONArray entries) throws Exception {
        JSONArray answer = new JSONArray();
        for (int i = 0; i < entries.length(); i++) {
            JSONObject entry = new JSONObject(entries.getJSONObject(i).toString());
            String name = entry.getString("file");
            try (DirectoryStream<Path> found = Files.newDirectoryStream(mFiles, name + ".*")) {
                byte[] bytes = Files.readAllBytes(found.iterator().next());
                entry.put("size", bytes.length);
                entry.put("md5", String.format("%032x",
                        new BigInteger(1, MessageDigest.getInstance("MD5").digest(bytes))));
            }
            entry.put("url", "http://download.weather-apps.example/dap/i/j?name=" + name + "&");
            answer.put(entry);
        }
        return answer;
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        String query = exchange.getRequestURI().getRawQuery();
        String action = query == null ? "" : query.replaceAll("^action=([a-z]+).*", "$1");
        byte[] answer;
        try {
            JSONObject reply = new JSONObject();
            if (exchange.getRequestURI().getPath().endsWith("/sdkstatistics.php")) {
                exchange.getRequestBody().readAllBytes();
                reply.put("result", "ok");
            } else if ("list".equals(action)) {
                reply.put("components", withFiles(mData.getJSONArray("components")));
                reply.put("updates", withFiles(mData.getJSONArray("updates")));
            } else if ("update".equals(action)) {
                reply.put("updates", withFiles(mData.getJSONArray("updates")));
            } else if ("domain".equals(action)) {
                reply.put("domain", mData.getString("spareDomain"));
            } else {
                throw new IllegalArgumentException(action);
            }
            answer = reply.toString().getBytes(StandardCharsets.UTF_8);
        } catch (Exception e) {
            exchange.sendResponseHeaders(400, -1);
            exchange.close();
            return;
        }
        exchange.sendResponseHeaders(200, answer.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(answer);
        }
    }
}
