/*
 * Checked exception whose fixed message reports a missing vendor status.
 */
package com.pelrolor.exception;

public class VendorStatusNotFoundException extends Exception {
    public VendorStatusNotFoundException() {
        super("Vendor Status is not found");
    }
}
