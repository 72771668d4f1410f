// Stands in for the LianLian pay SDK (com.yintong.pay.utils.BaseHelper), which no registry serves.
package com.yintong.pay.utils;

import android.app.AlertDialog;
import android.content.Context;

import org.json.JSONException;
import org.json.JSONObject;

public final class BaseHelper {

    private BaseHelper() {
    }

    /** Parses a pay result; text that is not a JSON object gives an empty object. */
    public static JSONObject string2JSON(String str) {
        try {
            return new JSONObject(str);
        } catch (JSONException | NullPointerException e) {
            return new JSONObject();
        }
    }

    public static void showDialog(Context context, String title, String text, int icon) {
        new AlertDialog.Builder(context)
                .setIcon(icon)
                .setTitle(title)
                .setMessage(text)
                .setPositiveButton(android.R.string.ok, null)
                .show();
    }
}
