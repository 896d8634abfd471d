package com.galtenor.open;

import android.app.ActivityManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.os.Message;
import android.util.Log;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpParams;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONObject;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.UUID;

/**
 * The game components on this device and on the update server. Each component is a jar under
 * {@code <root>/game_res/3rd/jar/} with its .cfg under {@code config/}; one being downloaded has its .cfg in
 * {@code downloading/}, and one downloaded while its game runs waits in {@code ready/} until it is conveyed.
 * The server (the spare domain once known, else alter.example) answers {@code sdkquery.php} with JSON.
 */
public class VersionManager {
    private static final String TAG = "VersionManager";
    private static final String HOST_GAME = "20000";
    private static final String DEFAULT_DOMAIN = "alter.example";
    private static VersionManager instance;
    private Context context;

    public static synchronized VersionManager getInstance() {
        if (instance == null) {
            instance = new VersionManager();
        }
        return instance;
    }

    public void setContext(Context context) {
        this.context = context;
    }

    private SharedPreferences prefs(String name) {
        return context.getSharedPreferences(name, Context.MODE_MULTI_PROCESS);
    }

    public boolean hasConveyingFlag() {
        return prefs("excl_lb_gameInfo").getBoolean("conveying", false);
    }

    public void clearConveyingFlag() {
        prefs("excl_lb_gameInfo").edit().remove("conveying").commit();
    }

    /** The folder the game files go under: on the SD card when there is one. */
    public String getSavePathRoot() {
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            return Environment.getExternalStorageDirectory() + "/." + context.getPackageName() + "/";
        }
        return context.getApplicationInfo().dataDir + "/";
    }

    /** The root, if it has room for size bytes. */
    public String getSavePath(long size) {
        File root = new File(getSavePathRoot());
        root.mkdirs();
        return GameUtil.getFreeSpace(root) >= size ? root.getPath() + "/" : null;
    }

    private String gameDir() {
        return getSavePathRoot() + "game_res/3rd/";
    }

    /** Moves the game's components that wait in ready/ into place. */
    public void conveyReadyGame(String gameId) {
        File[] configs = new File(gameDir() + "ready/config").listFiles(new ReadyCfgConveyFilter(this));
        if (configs == null) {
            return;
        }
        prefs("excl_lb_gameInfo").edit().putBoolean("conveying", true).commit();
        for (File config : configs) {
            ConfigInfo info = parseLocalConfig(config.getPath());
            if (info == null || !gameId.equals(info.gameId)) {
                continue;
            }
            // the start screen, if it is up, shows its loading progress meanwhile
            Message loading = new Message();
            loading.what = 28;
            GameUtil.getInstance().sendMessage(loading);
            String jar = info.savePath.replace("/3rd/ready/", "/3rd/");
            new File(jar).getParentFile().mkdirs();
            new File(info.savePath).renameTo(new File(jar));
            info.savePath = jar;
            writeConfigFile(gameDir() + "config/" + config.getName(), info, false);
            config.delete();
            Log.d(TAG, "conveyed " + jar);
        }
        clearConveyingFlag();
    }

    public void conveyAllReadyGames() {
        File[] configs = new File(gameDir() + "ready/config").listFiles(new ReadyCfgFilter(this));
        if (configs != null) {
            for (File config : configs) {
                ConfigInfo info = parseLocalConfig(config.getPath());
                if (info != null) {
                    conveyReadyGame(info.gameId);
                }
            }
        }
    }

    /** Whether a downloaded component waits in ready/ for its game to stop. */
    public boolean hasReadyGame() {
        File[] configs = new File(gameDir() + "ready/config").listFiles(new ReadyCfgCheckFilter(this));
        return configs != null && configs.length > 0;
    }

    /** The components whose download has not ended (their .cfg in downloading/), by game id. */
    public Map<String, ConfigInfo> getPendingConfigs() {
        Map<String, ConfigInfo> pending = new HashMap<String, ConfigInfo>();
        File[] configs = new File(gameDir() + "downloading").listFiles(new DownloadingCfgFilter(this));
        if (configs != null) {
            for (File config : configs) {
                ConfigInfo info = parseLocalConfig(config.getPath());
                if (info != null) {
                    pending.put(info.gameId, info);
                }
            }
        }
        return pending;
    }

    /** The host game's jar, once a version of it is in place. */
    public String getNewVersionPath() {
        File[] configs = new File(gameDir() + "config").listFiles(new ConfigDirFilter(this));
        if (configs != null) {
            for (File config : configs) {
                ConfigInfo info = parseLocalConfig(config.getPath());
                if (info != null && HOST_GAME.equals(info.gameId) && new File(info.savePath).exists()) {
                    return info.savePath;
                }
            }
        }
        return null;
    }

    public boolean hasNewVersion() {
        return getNewVersionPath() != null;
    }

    public boolean isGameRunning(String gameId) {
        return gameId != null && gameId.equals(prefs("excl_lb_gameInfo").getString("runningGameId", null));
    }

    public boolean isPackageRunning(String pkg) {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> processes = am.getRunningAppProcesses();
        if (processes != null) {
            for (ActivityManager.RunningAppProcessInfo process : processes) {
                if (process.processName.equals(pkg) || process.processName.startsWith(pkg + ":")) {
                    return true;
                }
            }
        }
        return false;
    }

    /** The component a .cfg file describes, or null. */
    public static ConfigInfo parseLocalConfig(String path) {
        Properties cfg = new Properties();
        try {
            InputStream in = new FileInputStream(path);
            try {
                cfg.load(in);
            } finally {
                in.close();
            }
        } catch (Exception e) {
            return null;
        }
        return new ConfigInfo(cfg.getProperty("gameId"), cfg.getProperty("gameLib"), cfg.getProperty("gameName"),
                cfg.getProperty("url"), cfg.getProperty("savePath"), path,
                Long.parseLong(cfg.getProperty("size", "0")), cfg.getProperty("version"), cfg.getProperty("level"),
                cfg.getProperty("downloadStatus"), cfg.getProperty("forceUpdate"),
                Boolean.parseBoolean(cfg.getProperty("patch")), cfg.getProperty("oldMd5"), cfg.getProperty("newMd5"),
                cfg.getProperty("diffMd5"), Boolean.parseBoolean(cfg.getProperty("autoDownload")),
                Integer.parseInt(cfg.getProperty("flag", "0")), cfg.getProperty("notifyTitle"),
                cfg.getProperty("notifyMsg"));
    }

    /** Writes the component's .cfg; downloading marks one whose download has not ended. */
    public static void writeConfigFile(String path, ConfigInfo info, boolean downloading) {
        Properties cfg = new Properties();
        String[][] values = {{"gameId", info.gameId}, {"gameLib", info.gameLib}, {"gameName", info.gameName},
                {"url", info.url}, {"savePath", info.savePath}, {"size", String.valueOf(info.size)},
                {"version", info.version}, {"level", info.level}, {"downloadStatus", info.downloadStatus},
                {"forceUpdate", info.forceUpdate}, {"patch", String.valueOf(info.patch)}, {"oldMd5", info.oldMd5},
                {"newMd5", info.newMd5}, {"diffMd5", info.diffMd5},
                {"autoDownload", String.valueOf(info.autoDownload)}, {"flag", String.valueOf(info.flag)},
                {"notifyTitle", info.notifyTitle}, {"notifyMsg", info.notifyMsg},
                {"downloading", String.valueOf(downloading)}};
        for (String[] value : values) {
            if (value[1] != null) {
                cfg.setProperty(value[0], value[1]);
            }
        }
        try {
            new File(path).getParentFile().mkdirs();
            OutputStream out = new FileOutputStream(path);
            try {
                cfg.store(out, null);
            } finally {
                out.close();
            }
        } catch (Exception e) {
            Log.e(TAG, "writeConfigFile " + path, e);
        }
    }

    /** Deletes the component's jar and .cfg under the 3rd/ folder dir (the copy that a new one replaced). */
    public static void removeOldVersion(String dir, String gameLib) {
        new File(dir + "jar/" + gameLib + ".jar").delete();
        new File(dir + "config/" + gameLib + ".cfg").delete();
    }

    /** This device's id for the server, made once and kept. */
    public String getUid() {
        SharedPreferences uid = prefs("excl_lb_uid");
        if (uid.getString("uid", null) == null) {
            uid.edit().putString("uid", UUID.randomUUID().toString().replace("-", "")).commit();
        }
        return uid.getString("uid", null);
    }

    private JSONObject query(String action, HttpParams params) throws Exception {
        NetworkInfo network = ((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE))
                .getActiveNetworkInfo();
        if (network == null || !network.isConnected()) {
            // the start screen, if it is up, offers the network settings
            Message msg = new Message();
            msg.what = 24;
            GameUtil.getInstance().sendMessage(msg);
            throw new IllegalStateException("no network");
        }
        String domain = GameUtil.getSpareDomain(context);
        String url = "http://" + (domain != null && domain.length() > 0 ? domain : DEFAULT_DOMAIN)
                + "/sdkquery.php?action=" + action + "&pkg=" + context.getPackageName() + "&uid=" + getUid()
                + "&data=" + URLEncoder.encode(GameUtil.getInstance().getSDKDataParam(), "UTF-8");
        HttpResponse response = new DefaultHttpClient(params).execute(new HttpGet(url));
        if (response.getStatusLine().getStatusCode() != 200) {
            throw new IllegalStateException("sdkquery " + action + ": " + response.getStatusLine());
        }
        return new JSONObject(EntityUtils.toString(response.getEntity(), "UTF-8"));
    }

    /** The server's components that are newer than the ones here, each with the path it downloads to. */
    public List<ConfigInfo> queryDownloadList(int period, boolean patchOnly, Object filter, int where) {
        List<ConfigInfo> newer = new ArrayList<ConfigInfo>();
        try {
            JSONObject reply = query("list&period=" + period + "&where=" + where, new BasicHttpParams());
            keepUpdateInfo(reply.getJSONArray("updates"));
            JSONArray components = reply.getJSONArray("components");
            for (int i = 0; i < components.length(); i++) {
                JSONObject c = components.getJSONObject(i);
                String lib = c.getString("gameLib");
                ConfigInfo local = parseLocalConfig(gameDir() + "config/" + lib + ".cfg");
                if (local != null && Integer.parseInt(local.version) >= c.getInt("version")) {
                    continue;
                }
                long size = c.getLong("size");
                String root = getSavePath(size);
                newer.add(new ConfigInfo(c.getString("gameId"), lib, c.optString("gameName"), c.getString("url"),
                        root == null ? null : root + "game_res/3rd/jar/" + lib + ".jar.tmp", null, size,
                        c.getString("version"), c.optString("level", "0"), "1", c.optString("forceUpdate", "0"),
                        c.optBoolean("patch"), c.optString("omd5", null), c.optString("nmd5", null),
                        c.getString("md5"), c.optBoolean("autodl", true), c.optInt("flag"),
                        c.optString("notifyTitle", null), c.optString("notifyMsg", null)));
            }
        } catch (Exception e) {
            Log.e(TAG, "queryDownloadList", e);
        }
        return newer;
    }

    /** The first host APK update, kept (excl_lb_updateInfo/updateInfoOpen) for the next start to ask about. */
    private void keepUpdateInfo(JSONArray updates) throws Exception {
        SharedPreferences.Editor info = prefs("excl_lb_updateInfo").edit();
        info.remove("updateInfoOpen");
        for (int i = 0; i < updates.length(); i++) {
            JSONObject u = updates.getJSONObject(i);
            if ("apk".equals(u.getString("type"))) {
                info.putString("updateInfoOpen", "type=apk;force=" + u.optBoolean("force") + ";url="
                        + u.getString("url") + ";version=" + u.getString("version") + ";size=" + u.getString("size")
                        + ";md5=" + u.getString("md5"));
                break;
            }
        }
        info.commit();
    }

    /** The host APK updates the server offers. */
    public List<FileDownloadInfo> queryUpdateInfo(HttpParams params) {
        List<FileDownloadInfo> updates = new ArrayList<FileDownloadInfo>();
        try {
            JSONArray list = query("update", params).getJSONArray("updates");
            for (int i = 0; i < list.length(); i++) {
                JSONObject u = list.getJSONObject(i);
                updates.add(new FileDownloadInfo(u.getString("type"), u.optBoolean("force"), u.getString("url"),
                        u.getString("version"), u.getString("size"), u.getString("md5")));
            }
        } catch (Exception e) {
            Log.e(TAG, "queryUpdateInfo", e);
        }
        return updates;
    }

    /** Keeps the spare domain the server names, for the next queries and the statistics. */
    public void querySpareDomain(HttpParams params) {
        try {
            String domain = query("domain", params).getString("domain");
            prefs("excl_lb_domain").edit().putString("spareDomainOpen", domain).commit();
        } catch (Exception e) {
            Log.e(TAG, "querySpareDomain", e);
        }
    }
}
