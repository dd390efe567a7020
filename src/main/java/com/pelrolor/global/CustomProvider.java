/*
 * Inherits all FileProvider behavior unchanged and declares no members of its own.
 */
package com.pelrolor.global;

import androidx.core.content.FileProvider;

public class CustomProvider extends FileProvider {
}
