// Stand-in for the Didomi consent SDK's user status (io.didomi.sdk.models), which is not served.
package io.didomi.sdk.models;

import java.util.Map;

public class CurrentUserStatus {

    private final Map<String, VendorStatus> vendors;

    public CurrentUserStatus(Map<String, VendorStatus> vendors) {
        this.vendors = vendors;
    }

    public Map<String, VendorStatus> getVendors() {
        return vendors;
    }

    public static class VendorStatus {
        private final boolean enabled;

        public VendorStatus(boolean enabled) {
            this.enabled = enabled;
        }

        public boolean getEnabled() {
            return enabled;
        }
    }
}
