// Stand-in for the Didomi consent SDK's event listener (io.didomi.sdk.events), which is not served.
package io.didomi.sdk.events;

public class EventListener {
    public void consentChanged(ConsentChangedEvent event) {
    }
}
