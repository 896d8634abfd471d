/*
 * Stand-in for the news server (news.sample-host.example), which can't be had: it serves the category list
 * and the pages of each category's news from the data file stubs/data/news.json, in the JSON shapes the
 * news page reads. StubServer serves it on 127.0.0.1:80, where stubs/hosts maps the host.
 */
package com.valnerel.stub;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.Map;

public class NewsServer implements HttpHandler {
    private static final int PAGE_ITEMS = 10;

    static final String PATH = "/news/new/getNew";
    private final JSONObject mData;

    public NewsServer(String dataFile) throws IOException, JSONException {
        mData = new JSONObject(new String(Files.readAllBytes(Paths.get(dataFile)), StandardCharsets.UTF_8));
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        String body;
        int status = 200;
        try {
            String path = exchange.getRequestURI().getPath();
            Map<String, String> query = query(exchange.getRequestURI().getRawQuery());
            if (path.equals(PATH)) {
                JSONObject toolbar = new JSONObject();
                toolbar.put("types", mData.getJSONArray("types"));
                toolbar.put("recommends", mData.getJSONArray("recommends"));
                body = toolbar.toString();
            } else {
                String type = path.substring(PATH.length() + 1);
                body = page(type, Integer.parseInt(query.get("Page")), Integer.parseInt(query.get("PageSize")))
                        .toString();
            }
        } catch (RuntimeException | JSONException e) {
            status = 404;
            body = "";
        }
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    /** The news of the category from item page * 10 on, pageSize of them at most, in the full item shape. */
    private JSONArray page(String type, int page, int pageSize) throws JSONException {
        JSONArray all = mData.getJSONObject("news").getJSONArray(type);
        JSONArray result = new JSONArray();
        for (int i = page * PAGE_ITEMS; i < all.length() && result.length() < pageSize; i++) {
            JSONObject item = all.getJSONObject(i);
            JSONObject news = new JSONObject();
            news.put("title", item.getString("title"));
            news.put("excerpt", item.getString("excerpt"));
            news.put("url", item.getString("url"));
            news.put("imgs", item.optJSONArray("imgs") == null ? new JSONArray() : item.getJSONArray("imgs"));
            news.put("links", "");
            news.put("pbdata", new JSONObject().put("name", item.getString("from")).put("url", ""));
            news.put("rtype", "0");
            news.put("nid", String.valueOf(Integer.parseInt(type) * 1000 + i));
            news.put("tag", "");
            news.put("update_time", item.getString("time"));
            news.put("type", type);
            news.put("sid", "");
            news.put("topics", "");
            news.put("flag", item.optString("flag", "0"));
            news.put("flagcount", item.optString("flagcount", "0"));
            news.put("configparameter", item.optString("configparameter", ""));
            result.put(news);
        }
        return result;
    }

    private static Map<String, String> query(String raw) {
        Map<String, String> map = new HashMap<String, String>();
        if (raw != null) {
            for (String pair : raw.split("&")) {
                String[] kv = pair.split("=", 2);
                map.put(kv[0], kv.length > 1 ? kv[1] : "");
            }
        }
        return map;
    }
}
