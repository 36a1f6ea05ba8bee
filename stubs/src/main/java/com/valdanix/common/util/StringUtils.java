/* Stand-in for the maker's framework, which is not part of this project. */
package com.valdanix.common.util;

public final class StringUtils {

    private StringUtils() {
    }

    public static boolean isBlank(String text) {
        return org.apache.commons.lang.StringUtils.isBlank(text);
    }
}
