package com.zalsabex.android.client.utils;

import java.util.Collection;
import java.util.List;
import java.util.Map;

/**
 * 空安全的基础类型工具 / Null-safe helpers for lists, maps and numbers.
 */
public class BaseTypeUtils {

    /** Null for a null list or an index out of range. */
    public static <T> T getElementFromList(List<T> list, int index) {
        if (list == null || index < 0 || index >= list.size()) {
            return null;
        }
        return list.get(index);
    }

    public static <K, V> V getElementFromMap(Map<K, V> map, K key) {
        if (map == null || key == null) {
            return null;
        }
        return map.get(key);
    }

    public static int getListSize(Collection<?> list) {
        return list == null ? 0 : list.size();
    }

    public static boolean isListEmpty(Collection<?> list) {
        return list == null || list.isEmpty();
    }

    public static boolean isMapEmpty(Map<?, ?> map) {
        return map == null || map.isEmpty();
    }

    public static String ensureStringValidate(String str) {
        return str == null ? "" : str;
    }

    public static long stol(String str) {
        return stol(str, 0L);
    }

    /** Parses a number stored as text; def on null or bad input. */
    public static long stol(String str, long def) {
        if (str == null) {
            return def;
        }
        try {
            return Long.parseLong(str.trim());
        } catch (NumberFormatException e) {
            return def;
        }
    }
}
