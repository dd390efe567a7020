// Stand-in for the Didomi consent SDK's ready callback (io.didomi.sdk), which is not served.
package io.didomi.sdk.functionalinterfaces;

public interface DidomiCallable {
    void call() throws Exception;
}
