/*
 * Part of the stand-in for the app's own server: settings, feedback, web pages and scanning.
 * Push settings: table pushSwitch holds one row a user (userId, timeBegin, timeEnd, switchList of
 * id/name/status); a user without a row starts from the row whose userId is "" (the defaults).
 */
package com.qh.stub;

import org.json.JSONArray;
import org.json.JSONObject;

public class SettingsCommands {

    /** The user's push settings row, made from the defaults on first use. */
    static JSONObject pushRow(Store store, String userId) throws Exception {
        JSONArray rows = store.where("pushSwitch", "userId", userId);
        if (rows.length() > 0) {
            return rows.getJSONObject(0);
        }
        JSONObject row = new JSONObject(store.where("pushSwitch", "userId", "").getJSONObject(0).toString());
        row.put("userId", userId);
        store.table("pushSwitch").put(row);
        return row;
    }

    public static void register(StubServer server) {
        Store store = server.store;

        server.register("getPushSwitch", (req, reply) -> {
            JSONObject row = pushRow(store, req.user().getString("username"));
            JSONObject data = new JSONObject(row.toString());
            data.remove("userId");
            reply.put("returnData", data);
        });

        server.register("setPushSwitch", (req, reply) -> {
            JSONObject row = pushRow(store, req.user().getString("username"));
            JSONArray changes = req.params.optJSONArray("switchList");
            JSONArray switches = row.getJSONArray("switchList");
            for (int i = 0; changes != null && i < changes.length(); i++) {
                JSONObject change = changes.getJSONObject(i);
                JSONObject found = null;
                for (int j = 0; j < switches.length(); j++) {
                    if (switches.getJSONObject(j).getString("id").equals(change.optString("id"))) {
                        found = switches.getJSONObject(j);
                    }
                }
                if (found == null) {
                    throw new StubServer.Refused("3", "没有该消息类型");
                }
                found.put("status", "1".equals(change.optString("status")) ? "1" : "0");
            }
            if (req.params.optString("timeBegin").length() > 0) {
                row.put("timeBegin", req.params.getString("timeBegin"));
            }
            if (req.params.optString("timeEnd").length() > 0) {
                row.put("timeEnd", req.params.getString("timeEnd"));
            }
        });
    }
}
