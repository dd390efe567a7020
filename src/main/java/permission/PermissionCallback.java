/*
 * Receives the outcome of a permission request: granted, or the list of permissions refused.
 */
package permission;

import java.util.List;

public interface PermissionCallback {
    void onPermissionsGranted();

    void onPermissionsDenied(List<String> deniedPermissions);
}
