/*
 * Stand-in for the push (DPS) server (backup.example/wdDPS and the saved addresses), which can't be had: it
 * decodes the client's packets and answers a header request with the config and the paVersions of the jobs it
 * holds, a content request with the jobs of the paVersions asked for, and uploads with "ok". The config and
 * jobs come from stubs/data/push.json. StubServer serves it.
 */
package com.valnerel.stub;

import cn.net.valnerel.push.protocal.ContentMoBody;
import cn.net.valnerel.push.protocal.ContentMtBody;
import cn.net.valnerel.push.protocal.HeaderMtBody;
import cn.net.valnerel.push.protocal.JobBase;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.valnerel.module.taf.jce.JceInputStream;
import com.valnerel.module.taf.jce.JceOutputStream;
import com.valnerel.module.taf.jce.JceStruct;
import com.valnerel.support.dps.network.EncodingDecodingHelper;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashSet;
import java.util.List;

public class PushServer implements HttpHandler {
    private final JSONObject mConfig;
    private final ArrayList<JobBase> mJobs = new ArrayList<JobBase>();

    public PushServer(String dataFile) throws IOException, JSONException {
        JSONObject data = new JSONObject(new String(Files.readAllBytes(Paths.get(dataFile)), StandardCharsets.UTF_8));
        mConfig = data.getJSONObject("config");
        JSONArray jobs = data.getJSONArray("jobs");
        for (int i = 0; i < jobs.length(); i++) {
            JSONObject job = jobs.getJSONObject(i);
            JobBase base = new JobBase();
            base.setPaVersion(job.getString("paVersion"));
            base.setType(job.getString("type"));
            base.setTitle(job.optString("title"));
            base.setMessage(job.optString("message"));
            base.setIconUrl(job.optString("iconUrl"));
            base.setBigIconUrl(job.optString("bigIconUrl"));
            base.setIntentUri(job.optString("intentUri"));
            base.setDownloadUrl(job.optString("downloadUrl"));
            base.setParams(job.has("params") ? job.get("params").toString() : "");
            base.setSilent(job.optBoolean("silent"));
            mJobs.add(base);
        }
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        byte[] answer;
        try {
            byte[] packet = exchange.getRequestBody().readAllBytes();
            JceInputStream in = new JceInputStream(Arrays.copyOfRange(packet, 4, packet.length));
            String function = in.readString(0, true);
            if (EncodingDecodingHelper.FUNC_GET_HEADER.equals(function)) {
                answer = reply(function, header());
            } else if (EncodingDecodingHelper.FUNC_GET_CONTENT.equals(function)) {
                ContentMoBody asked = (ContentMoBody) in.read(new ContentMoBody(), 2, true);
                answer = reply(function, content(asked.getPaVersion()));
            } else {
                answer = "ok".getBytes(StandardCharsets.US_ASCII);
            }
        } catch (RuntimeException | JSONException e) {
            exchange.sendResponseHeaders(400, -1);
            exchange.close();
            return;
        }
        exchange.sendResponseHeaders(200, answer.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(answer);
        }
    }

    private static byte[] reply(String function, JceStruct body) {
        JceOutputStream out = new JceOutputStream();
        out.write(function, 0);
        out.write(0, 1);
        out.write(body, 2);
        return EncodingDecodingHelper.frame(out.toByteArray());
    }

    private HeaderMtBody header() throws JSONException {
        LinkedHashSet<String> versions = new LinkedHashSet<String>();
        for (JobBase job : mJobs) {
            versions.add(job.getPaVersion());
        }
        HeaderMtBody header = new HeaderMtBody();
        header.setPaVersion(String.join(",", versions));
        header.setLongInterval(mConfig.getInt("LongInterval"));
        header.setHeaderRetryInterval(mConfig.getInt("headerRetryInterval"));
        header.setHeaderRetryCount(mConfig.getInt("headerRetryCount"));
        header.setContentNetworkingInterval(mConfig.getInt("contentNetworkingInterval"));
        header.setContentRetryInterVal(mConfig.getInt("contentRetryInterVal"));
        header.setContentRetryCount(mConfig.getInt("contentRetryCount"));
        return header;
    }

    private ContentMtBody content(String paVersions) {
        List<String> asked = Arrays.asList(paVersions.split(","));
        ArrayList<JobBase> jobs = new ArrayList<JobBase>();
        for (JobBase job : mJobs) {
            if (asked.contains(job.getPaVersion())) {
                jobs.add(job);
            }
        }
        ContentMtBody content = new ContentMtBody();
        content.setContentN(jobs.size());
        content.setList(jobs);
        return content;
    }
}
