/*
 * Keeps one pending ad result until its outcome is known, hands it to a sender thread, and uploads
 * the stored analytics JSON to a server. setPending records placement, server name and priority. A
 * later sendPending with the same three values fills in the status, starts the send and clears the
 * pending record, so each setPending yields at most one send. syncWithServer posts the stored
 * JSON, clears it on success, stores the interval from the response and starts the analytics
 * service when needed. The methods that read or sync stored data lock on the single instance.
 */
package app.analytics;

import android.content.Context;
import android.content.Intent;

import androidx.annotation.NonNull;

import com.soltebex.service.MNGAnalyticsService;
import com.soltebex.util.MNGUtils;
import com.soltebex.util.MNGUtilsCmp;

import ads.AdsPreferences;
import ads.HttpRequests;
import ads.HttpResponse;

import app.thread.AnalyticsSenderThread;
import app.util.UrlHelper;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;

public class AnalyticsSyncManager {

    private static AnalyticsSyncManager instance;
    private AnalyticsData pendingData;

    private AnalyticsSyncManager () {};

    public static AnalyticsSyncManager getInstance() {
        if (instance == null) {
            instance = new AnalyticsSyncManager();
        }
        return  instance;
    }
    private void onSyncFailed() {

    }

    private void onServiceStarted() {

    }

    public long getLastSyncTime(Context context) {
        // Locks on instance, so getInstance must have run first. The lock keeps this read from
        // overlapping a background sync.
        synchronized (instance) {
            AdsPreferences utils = new AdsPreferences(context);
            return utils.getSyncTime();
        }
    }

    public void sendPending(Context context,  @NonNull String placement, @NonNull String adServerName, int priority, int status) {
        // A mismatch leaves the pending record in place for a later matching call.
        if (pendingData != null && pendingData.getPlacement().equals(placement)
        && pendingData.getAdServerName().equals(adServerName)
                && pendingData.getAdServerPriority() == priority) {
            pendingData.setAdServerStatus(status);
            AnalyticsSenderThread senderThread = new AnalyticsSenderThread(instance, pendingData, context);
            senderThread.start();
            pendingData = null;
        }
    }

    public void setPending(String placement, String adServerName, int priority) {
        // Null values are ignored and keep any earlier pending record.
        if (placement != null && adServerName != null) {
            pendingData = new AnalyticsData(placement, adServerName, priority);
        }
    }

    public int getStoredEntryCount(Context context) {
        synchronized (instance) {
            AdsPreferences utils = new AdsPreferences(context);
            String json = utils.getPendingAnalytics();
            // No stored data and unparsable JSON both count as zero entries.
            if (json.isEmpty()) {
                return 0;
            }
            try {
                JSONArray array = new JSONArray(json);
                return array.length();
            } catch (JSONException e) {
                e.printStackTrace();
                return 0;
            }
        }
    }

    public void syncWithServer(Context context) {

        try {
            AdsPreferences utils = new AdsPreferences(context);

            String json = utils.getPendingAnalytics();
            String urlStr = utils.getAnalyticsUrl();
            // Without a server address or stored data there is nothing to post.
            if (urlStr == null || urlStr.isEmpty() || json == null || json.isEmpty()) {
                onSyncFailed();
                return;
            }
            HashMap<String, String> mHeader = new HashMap<>();

            // The advertising id header is added only when this consent check returns false.
            if(!MNGUtilsCmp.getDecodeConsentStringTCFTrack(context)) {
                mHeader.put("android-id", MNGUtils.getAdvertisingId(context));
            }
            HttpResponse response = HttpRequests.post(UrlHelper.Resolver.resolve(urlStr), mHeader, json, "Adrequest-Rsync-Interval");
            if (response.getStatusCode() == 200) {
                // Stored entries are cleared as soon as the server answers 200, before the header
                // value is parsed.
                utils.setPendingAnalytics("");
                long newSyncTime = Long.parseLong(response.getHeaderValue());
                long oldSyncTime = utils.getSyncTime();
                utils.setSyncTime(newSyncTime);
                // The service is started for a positive interval unless it is already running and
                // an interval had been stored before (old value not -1). A zero or negative value
                // returns without starting it.
                if (newSyncTime > 0 && !(MNGUtils.isMyServiceRunning() && oldSyncTime != -1)) {
                    try {
                        Intent intent = new Intent(context, MNGAnalyticsService.class);
                        context.startService(intent);
                        onServiceStarted();
                        return;
                    } catch (IllegalStateException e) {
                        MNGAnalyticsService.resetState();
                    }
                } else {
                    return;
                }
            }
            onSyncFailed();
        } catch (Exception e) {
            // Any other failure, such as a header value that is not a number, also ends as a
            // failed sync.
            onSyncFailed();
        }
    }

    public void syncInBackground(Context context) {
       Thread syncThread = new Thread(new Runnable() {
            @Override
            public void run() {
                // Holding the instance lock keeps a sync from overlapping another sync or the
                // locked reads above.
                synchronized (instance) {
                    syncWithServer(context);
                }
            }
        });

       syncThread.start();
    }

}
