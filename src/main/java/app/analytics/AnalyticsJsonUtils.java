/*
 * Merges one ad result into the stored JSON text, an array of per-placement stats objects, and
 * returns the new text.
 */
package app.analytics;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AnalyticsJsonUtils {

    public static String mergeIntoJson(String json, AnalyticsData increment) {
        // json must be non-null. Empty text and an empty array both start a fresh array with one
        // placement holding only this entry.
        if (json.isEmpty() || json.equals("[]")) {
            PlacementStats stats = new PlacementStats(increment.getPlacement());
            stats.recordEntry(increment);
            JSONArray array = new JSONArray();
            try {
                array.put(stats.toJson());
                return array.toString();
            } catch (JSONException e) {
                return "";
            }
        } else {
            try {
                ArrayList<PlacementStats> statArray = parseEntries(json);
                boolean already = false;
                for (int i = 0; i < statArray.size(); i++) {
                    if (statArray.get(i).getPlacement().equals(increment.getPlacement())) {
                        // The stats are taken out, updated and put back at index i, which keeps
                        // the array order. Only the first matching placement is updated.
                        PlacementStats old = statArray.get(i);
                        statArray.remove(i);
                        old.recordEntry(increment);
                        statArray.add(i, old);
                        already = true;
                        break;
                    }
                }
                if (!already) {
                    PlacementStats stats = new PlacementStats(increment.getPlacement());
                    stats.recordEntry(increment);
                    statArray.add(stats);
                }
                JSONArray array = new JSONArray();
                for (int i = 0; i < statArray.size(); i++) {
                    array.put(statArray.get(i).toJson());
                }
                return array.toString();
            } catch (JSONException e) {
                return "";
            }
        }
    }

    /**
     * Each array element must be a JSON object, or the cast throws ClassCastException. A malformed
     * object throws JSONException from the PlacementStats constructor.
     */
    public static ArrayList<PlacementStats> parseEntries(String json) throws JSONException {
        ArrayList<PlacementStats> result = new ArrayList<>();
        JSONArray array = new JSONArray(json);
        for (int i = 0; i < array.length(); i++) {
            PlacementStats placementStats = new PlacementStats((JSONObject)array.get(i));
            result.add(placementStats);
        }
        return result;
    }

}
