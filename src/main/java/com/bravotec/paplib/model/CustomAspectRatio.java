package com.bravotec.paplib.model;

import android.content.Context;
import android.preference.PreferenceManager;

import com.bravotec.util.Log;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * An aspect ratio (width / height) that the user named and added. The list is kept as a JSON
 * array in the default shared preferences and is always saved whole. A reciprocal entry is the
 * portrait twin of another one: ratio 1/ratio, and a name starting with the other's name.
 */
public class CustomAspectRatio {
    public static final String TAG = CustomAspectRatio.class.toString();
    protected static final String PREFERENCE_KEY = "custom_aspect_ratios";

    public final float ratio;
    public final String name;
    public final boolean isReciprocal;

    public CustomAspectRatio(float ratio, String name, boolean isReciprocal) {
        this.ratio = ratio;
        this.name = name;
        this.isReciprocal = isReciprocal;
    }

    public CustomAspectRatio createReciprocal() {
        return new CustomAspectRatio(1.0f / ratio, name + " (1/x)", true);
    }

    /**
     * An empty list when nothing was saved yet. Stored text that cannot be read gives the entries
     * read before the error.
     */
    public static List<CustomAspectRatio> load(Context context) {
        ArrayList<CustomAspectRatio> ratios = new ArrayList<>();
        String json = PreferenceManager.getDefaultSharedPreferences(context).getString(PREFERENCE_KEY, null);
        if (json == null) return ratios;
        try {
            JSONArray array = new JSONArray(json);
            for (int i = 0; i < array.length(); ++i) {
                JSONObject o = array.getJSONObject(i);
                ratios.add(new CustomAspectRatio((float) o.getDouble("ratio"), o.getString("name"), o.optBoolean("reciprocal", false)));
            }
        } catch (JSONException e) {
            Log.w(TAG, "Could not read the custom aspect ratios: " + e.getMessage());
        }
        return ratios;
    }

    public static void save(Context context, List<CustomAspectRatio> ratios) {
        JSONArray array = new JSONArray();
        try {
            for (CustomAspectRatio r : ratios) {
                JSONObject o = new JSONObject();
                o.put("ratio", (double) r.ratio);
                o.put("name", r.name);
                o.put("reciprocal", r.isReciprocal);
                array.put(o);
            }
        } catch (JSONException e) {
            Log.w(TAG, "Could not write the custom aspect ratios: " + e.getMessage());
            return;
        }
        PreferenceManager.getDefaultSharedPreferences(context).edit().putString(PREFERENCE_KEY, array.toString()).apply();
    }
}
