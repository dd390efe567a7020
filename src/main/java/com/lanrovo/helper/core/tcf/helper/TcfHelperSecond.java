/*
 * Declares an empty final class with no fields or methods.
 */
package com.lanrovo.helper.core.tcf.helper;

public final class TcfHelperSecond {
}
