/*
 * Builder for runtime permission requests: with, callback, rationale and permissions set the
 * fields, then request checks which permissions are still denied. If none are, the callback's
 * granted method runs at once. Otherwise an optional toast shows the rationale, and a headless
 * RequestFragment is added so the system result comes back to it. The fragment removes itself and
 * reports success or the denied list to the same request.
 */
package permission;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * Runtime permission request: answers at once when every permission is already granted, otherwise
 * shows the rationale, asks the system through a headless fragment and reports the result.
 */
public class PermissionRequest {

    private final FragmentActivity activity;
    private PermissionCallback callback;
    private int rationale;
    private String[] permissions;

    private PermissionRequest(FragmentActivity activity) {
        this.activity = activity;
    }

    /**
     * The activity must be a FragmentActivity, or this cast throws ClassCastException.
     */
    public static PermissionRequest with(Activity activity) {
        return new PermissionRequest((FragmentActivity) activity);
    }

    public PermissionRequest callback(PermissionCallback callback) {
        this.callback = callback;
        return this;
    }

    public PermissionRequest rationale(int messageRes) {
        this.rationale = messageRes;
        return this;
    }

    public PermissionRequest permissions(String... permissions) {
        this.permissions = permissions;
        return this;
    }

    /**
     * callback and permissions must be set before this call, or it throws NullPointerException.
     */
    public void request() {
        List<String> denied = denied(permissions);
        if (denied.isEmpty()) {
            callback.onPermissionsGranted();
            return;
        }
        // 0 means no rationale was set, since no string resource has id 0.
        if (rationale != 0) {
            Toast.makeText(activity, rationale, Toast.LENGTH_LONG).show();
        }
        RequestFragment fragment = new RequestFragment();
        fragment.request = this;
        // commitNow attaches the fragment synchronously, so it is already added when
        // requestPermissions is called on it.
        activity.getSupportFragmentManager().beginTransaction().add(fragment, "permission_request").commitNow();
        fragment.requestPermissions(denied.toArray(new String[0]), 1);
    }

    private List<String> denied(String[] asked) {
        List<String> denied = new ArrayList<>();
        for (String permission : asked) {
            if (ContextCompat.checkSelfPermission(activity, permission) != PackageManager.PERMISSION_GRANTED) {
                denied.add(permission);
            }
        }
        return denied;
    }

    public static class RequestFragment extends Fragment {
        /**
         * Not saved with the fragment, so after the fragment is recreated this is null and the
         * result is dropped.
         */
        PermissionRequest request;

        @Override
        public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
            // The fragment removes itself first, so each request leaves no fragment behind even
            // when no callback follows.
            getFragmentManager().beginTransaction().remove(this).commitAllowingStateLoss();
            if (request == null) {
                return;
            }
            List<String> denied = new ArrayList<>();
            for (int i = 0; i < permissions.length; i++) {
                if (grantResults[i] != PackageManager.PERMISSION_GRANTED) {
                    denied.add(permissions[i]);
                }
            }
            // An empty result array means the request was interrupted. The permissions are then
            // checked again directly, so the callback still gets an answer.
            if (permissions.length == 0) {
                denied.addAll(request.denied(request.permissions));
            }
            if (denied.isEmpty()) {
                request.callback.onPermissionsGranted();
            } else {
                request.callback.onPermissionsDenied(denied);
            }
        }
    }
}
