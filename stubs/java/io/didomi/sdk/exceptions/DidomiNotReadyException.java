// Stand-in for the Didomi consent SDK's not-ready error (io.didomi.sdk.exceptions), which is not served.
package io.didomi.sdk.exceptions;

public class DidomiNotReadyException extends Exception {
}
