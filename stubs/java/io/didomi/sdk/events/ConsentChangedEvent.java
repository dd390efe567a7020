// Stand-in for the Didomi consent SDK's consent event (io.didomi.sdk.events), which is not served.
package io.didomi.sdk.events;

public class ConsentChangedEvent {
}
