/*
 * Part of the stand-in for the app's own server: the in-memory store, seeded from seed.json.
 */
package com.qh.stub;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.InputStream;
import java.nio.charset.StandardCharsets;

public class Store {

    public final JSONObject db;

    Store(InputStream seed) {
        try (InputStream in = seed) {
            db = new JSONObject(new String(StubServer.readAll(in), StandardCharsets.UTF_8));
        } catch (Exception e) {
            throw new IllegalStateException("seed.json", e);
        }
    }

    public JSONArray table(String name) throws Exception {
        if (!db.has(name)) {
            db.put(name, new JSONArray());
        }
        return db.optJSONArray(name);
    }

    /** A user by user name or mobile. */
    public JSONObject findUser(String name) throws Exception {
        JSONArray users = table("users");
        for (int i = 0; i < users.length(); i++) {
            JSONObject u = users.getJSONObject(i);
            if (name.equals(u.optString("username")) || name.equals(u.optString("mobile"))) {
                return u;
            }
        }
        return null;
    }

    /** The row of a table with this id, or null. */
    public JSONObject find(String table, String id) throws Exception {
        return row(table, "id", id);
    }

    /** The first row of a table whose field equals the value, or null. */
    public JSONObject row(String table, String field, String value) throws Exception {
        JSONArray rows = where(table, field, value);
        return rows.length() > 0 ? rows.getJSONObject(0) : null;
    }

    /** The first row of a table whose two fields equal the two values, or null. */
    public JSONObject row(String table, String field, String value, String field2, String value2) throws Exception {
        JSONArray rows = where(table, field, value);
        for (int i = 0; i < rows.length(); i++) {
            if (value2.equals(rows.getJSONObject(i).optString(field2))) {
                return rows.getJSONObject(i);
            }
        }
        return null;
    }

    /** The rows of a table whose field equals the value. */
    public JSONArray where(String table, String field, String value) throws Exception {
        JSONArray rows = table(table);
        JSONArray found = new JSONArray();
        for (int i = 0; i < rows.length(); i++) {
            if (value.equals(rows.getJSONObject(i).optString(field))) {
                found.put(rows.getJSONObject(i));
            }
        }
        return found;
    }
}
