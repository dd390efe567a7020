/*
 * Opens two SharedPreferences lazily, on first access: the app's default preferences and a
 * separate private file for the SDK's own data.
 */
package com.criteo.publisher.util

import android.content.Context
import android.content.SharedPreferences
import android.preference.PreferenceManager

open class SharedPreferencesProvider(private val context: Context) {

    open val application: SharedPreferences by lazy {
        PreferenceManager.getDefaultSharedPreferences(context)
    }

    open val internal: SharedPreferences by lazy {
        context.getSharedPreferences("com.criteo.publisher.sdkSharedPreferences", Context.MODE_PRIVATE)
    }
}
