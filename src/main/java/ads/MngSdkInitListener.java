package ads;

/**
 * Told by MorandiniApplication how the ad SDK initialisation ended.
 */
public interface MngSdkInitListener {
    /**
     * The ad SDK initialisation ended successfully.
     */
    void onSdkInitialized();

    /**
     * It failed; no reason is passed.
     */
    void onSdkInitFailed();
}
