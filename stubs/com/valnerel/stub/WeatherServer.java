/*
 * Stand-in for the vendor weather server (weather.example), which can't be had: it answers the JCE requests the
 * Yahoo backend posts to /weather/ws ("getLocation": ReqLocation -> ResLocationList; "getForecasts":
 * ReqForecasts -> ResForecasts with the forecast JSON) from the cities of stubs/data/weather.json.
 * An answer is the struct at tag 0; a city it doesn't know gets 404. StubServer serves it.
 */
package com.valnerel.stub;

import cn.net.valnerel.weather.model.ReqForecasts;
import cn.net.valnerel.weather.model.ReqLocation;
import cn.net.valnerel.weather.model.RequestHead;
import cn.net.valnerel.weather.model.ResForecasts;
import cn.net.valnerel.weather.model.ResLocation;
import cn.net.valnerel.weather.model.ResLocationList;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.valnerel.module.taf.jce.JceInputStream;
import com.valnerel.module.taf.jce.JceOutputStream;
import com.valnerel.module.taf.jce.JceStruct;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;

public class WeatherServer implements HttpHandler {
    static final String PATH = "/weather/ws";
    private final JSONArray mCities;

    public WeatherServer(String dataFile) throws IOException, JSONException {
        mCities = new JSONObject(new String(Files.readAllBytes(Paths.get(dataFile)), StandardCharsets.UTF_8))
                .getJSONArray("cities");
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        JceStruct answer = null;
        try {
            JceInputStream in = new JceInputStream(exchange.getRequestBody().readAllBytes());
            String function = in.readString(0, true);
            in.read(new RequestHead(), 1, true);
            if ("getLocation".equals(function)) {
                answer = locate(((ReqLocation) in.read(new ReqLocation(), 2, true)).getCity());
            } else if ("getForecasts".equals(function)) {
                answer = forecasts(((ReqForecasts) in.read(new ReqForecasts(), 2, true)).getWoeId());
            }
        } catch (RuntimeException | JSONException e) {
            answer = null;
        }
        if (answer == null) {
            exchange.sendResponseHeaders(404, -1);
            exchange.close();
            return;
        }
        JceOutputStream out = new JceOutputStream();
        out.write(answer, 0);
        byte[] bytes = out.toByteArray();
        exchange.sendResponseHeaders(200, bytes.length);
        try (OutputStream body = exchange.getResponseBody()) {
            body.write(bytes);
        }
    }

    private ResLocationList locate(String name) throws JSONException {
        ArrayList<ResLocation> found = new ArrayList<ResLocation>();
        for (int i = 0; i < mCities.length(); i++) {
            JSONObject city = mCities.getJSONObject(i);
            if (city.getString("city").equalsIgnoreCase(name)) {
                ResLocation location = new ResLocation();
                location.setCity(city.getString("city"));
                location.setCountry(city.getString("country"));
                location.setWoeId(city.getInt("woeId"));
                found.add(location);
            }
        }
        if (found.isEmpty()) {
            return null;
        }
        ResLocationList list = new ResLocationList();
        list.setCount(found.size());
        list.setList(found);
        return list;
    }

    private ResForecasts forecasts(int woeId) throws JSONException {
        for (int i = 0; i < mCities.length(); i++) {
            JSONObject city = mCities.getJSONObject(i);
            if (city.getInt("woeId") == woeId) {
                JSONObject json = new JSONObject();
                json.put("cityname", city.getString("city"));
                json.put("woeId", woeId);
                json.put("conditions", city.getString("conditions"));
                json.put("current", city.getString("current"));
                json.put("type", "c");
                json.put("forecasts", city.getJSONArray("forecasts"));
                ResForecasts forecasts = new ResForecasts();
                forecasts.setJson(json.toString());
                return forecasts;
            }
        }
        return null;
    }
}
