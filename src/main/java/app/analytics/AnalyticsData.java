/*
 * Holds one ad server's result at a placement: placement, server name, priority, status, and how
 * many requests were counted for that combination. Status and request count start at zero and are
 * set afterwards. matchesPlacement compares everything except the request count, so it finds the
 * entry to increment when another request comes in. matchesExactly also compares the count.
 */
package app.analytics;

import androidx.annotation.NonNull;

public class AnalyticsData {

    private String placement;
    private int adServerPriority;
    private int adServerStatus;
    private String adServerName;
    private int adServerAdRequest;



    /**
     * Placement and server name must be non-null, because both comparison methods call equals on
     * them.
     */
    public AnalyticsData(@NonNull String placement, @NonNull String adServerName, int adServerPriority) {
        this.placement = placement;
        this.adServerName = adServerName;
        this.adServerPriority = adServerPriority;
    }

    public int getAdServerAdRequest() {
        return adServerAdRequest;
    }

    /**
     * Set directly when read back from JSON, and raised by one for each request recorded in
     * PlacementStats.
     */
    public void setAdServerAdRequest(int adServerAdRequest) {
        this.adServerAdRequest = adServerAdRequest;
    }

    public boolean matchesExactly(AnalyticsData another) {
        return another != null && placement.equals(another.getPlacement())
                && adServerName.equals(another.getAdServerName())
                && adServerStatus == another.getAdServerStatus()
                && adServerPriority == another.getAdServerPriority()
                && adServerAdRequest == another.getAdServerAdRequest();
    }
    public String getAdServerName() {
        return adServerName;
    }

    public void setAdServerStatus(int adServerStatus) {
        this.adServerStatus = adServerStatus;
    }

    /**
     * A null argument gives false.
     */
    public boolean matchesPlacement(AnalyticsData another) {
        return another != null && placement.equals(another.getPlacement())
                && adServerName.equals(another.getAdServerName())
                && adServerStatus == another.getAdServerStatus()
                && adServerPriority == another.getAdServerPriority();

    }
    public int getAdServerPriority() {
        return adServerPriority;
    }

    public int getAdServerStatus() {
        return adServerStatus;
    }

    public String getPlacement() {
        return placement;
    }

    @Override
    public String toString() {
        return "AnalyticsData{" +
                "placement='" + placement + '\'' +
                ", adServerPriority=" + adServerPriority +
                ", adServerStatus=" + adServerStatus +
                ", adServerName='" + adServerName + '\'' +
                ", adServerAdRequest=" + adServerAdRequest +
                '}';
    }
}
