/*
 * Lazily created singleton that writes debug lines and categorised event lines to
 * android.util.Log, choosing the priority of each event line from its level.
 */
package renbetix.Controller;

import android.util.Log;

import org.json.JSONObject;

/**
 * Writes the library's debug lines and event logs to the Android log.
 */
public class EnxUtilityManager {

    public enum LogsLavel {
        ERROR, SUCCESS
    }

    private static EnxUtilityManager mEnxUtilityManager;

    /**
     * Synchronized so that concurrent first calls, such as those from socket threads, all receive
     * one shared instance.
     */
    public static synchronized EnxUtilityManager getInstance() {
        if (mEnxUtilityManager == null) {
            mEnxUtilityManager = new EnxUtilityManager();
        }
        return mEnxUtilityManager;
    }

    public void d(String tag, String msg) {
        Log.d(tag, msg);
    }

    public void eventLogging(String category, LogsLavel level, String event, JSONObject jsonObject) {
        String line = category + " " + event + " " + jsonObject;
        // Only ERROR goes to Log.e; SUCCESS and a null level go to Log.i. The tag is always
        // EnxConstant.LogId, unlike d, which takes the caller's tag.
        if (level == LogsLavel.ERROR) {
            Log.e(EnxConstant.LogId, line);
        } else {
            Log.i(EnxConstant.LogId, line);
        }
    }
}
