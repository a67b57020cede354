/*
 * Static helpers that build the JSON metadata attached to event log lines; the two public builders
 * differ only in the status value they set.
 */
package renbetix.Controller;

import org.json.JSONObject;

/**
 * Builds the metadata of event log lines.
 */
public class EnxUtils {

    /**
     * Marks the meta as failed. For example, getEventMeta("E1", "bad") gives
     * {"status":"failed","code":"E1","msg":"bad"}.
     */
    public static JSONObject getEventMeta(String code, String msg, Object... args) {
        return eventMeta("failed", code, msg, args);
    }

    public static JSONObject getSuccessEventMeta(String code, String msg, Object... args) {
        return eventMeta("success", code, msg, args);
    }

    private static JSONObject eventMeta(String status, String code, String msg, Object... args) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("status", status);
            jsonObject.put("code", code);
            jsonObject.put("msg", msg);
            // The args array is added only when at least one extra argument is passed; a null
            // varargs array is skipped rather than stored.
            if (args != null && args.length > 0) {
                jsonObject.put("args", new org.json.JSONArray(java.util.Arrays.asList(args)));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return jsonObject;
    }
}
