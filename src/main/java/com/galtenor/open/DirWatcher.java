package com.galtenor.open;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.FileObserver;
import android.util.Log;

/**
 * Watches a game's files (name in the folder path): once they are deleted or moved away, the game is no longer
 * the one to start (type 1: the component's jar; type 2: the whole game_res folder).
 */
final class DirWatcher extends FileObserver {
    final String name;
    final int type;
    final String gameId;

    DirWatcher(String path, String name, int type, String gameId) {
        super(path, DELETE | MOVED_FROM);
        this.name = name;
        this.type = type;
        this.gameId = gameId;
    }

    @Override
    public void onEvent(int event, String path) {
        if (!name.equals(path)) {
            return;
        }
        Log.d("DirWatcher", "gone: " + path + " (type " + type + ")");
        Context context = GameUtil.getInstance().mContext;
        SharedPreferences extract = context.getSharedPreferences("excl_lb_extractInfo", Context.MODE_MULTI_PROCESS);
        if (gameId.equals(extract.getString("gid", gameId))) {
            extract.edit().remove("resExtracted").remove("components").remove("gid").commit();
        }
    }
}
