/*
 * Treats a null list the same as an empty one, answering true for both.
 */
package com.appx.core.utils;

import java.util.List;

public final class ListUtils {
    public static boolean isNullOrEmpty(List<?> list) {
        return list == null || list.isEmpty();
    }
}
