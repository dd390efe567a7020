/*
 * Aggregates the ad results of one placement as a list of entries plus the total of their request
 * counts. Each entry holds a server name, priority, status and request count. It converts to and
 * from a JSON object with keys p for placement, e for the entries and n for the total. Each entry
 * object uses a for name, p for priority, s for status and n for requests. recordEntry adds one
 * request, either to an existing entry or as a new one.
 */
package app.analytics;

import androidx.annotation.NonNull;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class PlacementStats {

    private final String placement;
    /**
     * Total of all entries' request counts, kept in step by recordEntry.
     */
    private int count;
    private ArrayList<AnalyticsData> items;

    public PlacementStats(@NonNull String placement) {
        items = new ArrayList<>();
        this.placement = placement;
    }

    public PlacementStats(@NonNull JSONObject json) throws JSONException {
        items = new ArrayList<>();
        this.placement = json.getString("p");
        // The stored total n is not read. count is rebuilt by summing each entry's n, so it always
        // agrees with the loaded entries.
        JSONArray array = json.getJSONArray("e");
        for (int i = 0; i < array.length(); i++) {
            JSONObject arrayEntry = array.getJSONObject(i);
            String name = arrayEntry.getString("a");
            int priority = arrayEntry.getInt("p");
            int adRequest = arrayEntry.getInt("n");
            int status = arrayEntry.getInt("s");
            AnalyticsData data = new AnalyticsData(placement, name, priority);
            data.setAdServerAdRequest(adRequest);
            data.setAdServerStatus(status);
            this.count += adRequest;
            items.add(data);
        }
    }

    private boolean matches(PlacementStats another) {
        ArrayList<AnalyticsData> inputItems = another.getItems();
        // Lists of different sizes never match. Otherwise each of this list's entries needs an
        // exact match, request count included, somewhere in the other list.
        if (inputItems.size() != this.items.size()) {
            return false;
        }
        for (AnalyticsData datum : this.items) {
            boolean found = false;
            for (int i = 0; i < inputItems.size(); i++) {
                if (datum.matchesExactly(inputItems.get(i))) {
                    found = true;
                }
            }
            if (!found) {
                return false;
            }
        }
        return true;
    }
    public ArrayList<AnalyticsData> getItems() {
        return items;
    }

    void recordEntry(@NonNull  AnalyticsData input) {
        boolean didEntry = false;
        for (int i = 0; i < this.items.size(); i++) {
            // Entries are found ignoring their request count, so the first entry with the same
            // server, priority and status gets the increment.
            if (items.get(i).matchesPlacement(input)) {
                AnalyticsData data = items.get(i);
                items.remove(i);
                data.setAdServerAdRequest(data.getAdServerAdRequest() + 1);
                items.add(i, data);
                didEntry = true;
                count++;
                break;
            }
        }
        if (!didEntry) {
            // With no match the caller's object itself is stored, with its request count raised by
            // one, so later changes to that object show up here.
            input.setAdServerAdRequest(input.getAdServerAdRequest() +1);
            count ++;
            this.items.add(input);
        }
    }

    public String getPlacement() {
        return placement;
    }

    public int getCount() {
        return count;
    }

    @Override
    public boolean equals(Object obj) {
        // Two stats are equal when placement, total and entries all match.
        if (obj instanceof  PlacementStats) {
            PlacementStats that = (PlacementStats)obj;
            String anotherPlaacement = that.getPlacement();
            int anotherCount = that.getCount();
            return this.placement.equals(anotherPlaacement)
                    && anotherCount == this.count
                    && this.matches(that);
        } else {
            return false;
        }
    }

    /**
     * Entries are written in list order, so a round trip through the JSON constructor keeps their
     * order and counts.
     */
    public JSONObject toJson() throws JSONException {
        JSONObject result = new JSONObject();
        JSONArray array = new JSONArray();
        for (int i = 0; i < items.size(); i++) {
            JSONObject object = new JSONObject();
            object.put("a", items.get(i).getAdServerName());
            object.put("p", items.get(i).getAdServerPriority());
            object.put("s", items.get(i).getAdServerStatus());
            object.put("n", items.get(i).getAdServerAdRequest());
            array.put(object);
        }
        result.put("e", array);
        result.put("n", count);
        result.put("p", placement);
        return result;
    }
}
