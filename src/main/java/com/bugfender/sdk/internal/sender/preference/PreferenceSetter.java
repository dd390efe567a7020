package com.bugfender.sdk.internal.sender.preference;

import com.bugfender.sdk.internal.core.preferences.PreferenceStore;
import com.bugfender.sdk.internal.core.model.PreferenceValue;

import java.util.concurrent.Callable;

/**
 * Stores one key-value pair in the local PreferenceStore, choosing the put overload by the value's
 * runtime type, and returns the store's Boolean result.
 */
public class PreferenceSetter<T> implements Callable {

    private final PreferenceStore<String> prefs;
    private PreferenceValue<T> value;

    public PreferenceSetter(PreferenceStore<String> prefs, PreferenceValue<T> value) {
        this.prefs = prefs;
        this.value = value;
    }

    public Boolean saveValue() {
        // Only Float, Integer, String and Boolean values are stored. Any other type, such as Long
        // or Double, or a null value, fails every instanceof test and returns false without
        // writing.
        if (value.getValue() instanceof Float) {
            return prefs.put(value.getKey(), (Float) value.getValue());
        } else if (value.getValue() instanceof Integer) {
            return prefs.put(value.getKey(), (Integer) value.getValue());
        } else if (value.getValue() instanceof String) {
            return prefs.put(value.getKey(), (String) value.getValue());
        } else if (value.getValue() instanceof Boolean) {
            return prefs.put(value.getKey(), (Boolean) value.getValue());
        } else {
            return false;
        }
    }

    @Override
    public Object call() {
        return saveValue();
    }
}
