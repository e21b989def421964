/*
 * Mutable static fields shared across the process, starting at these values; any class may read or
 * overwrite them.
 */
package com.symevia.dictionary.utils;

public class DefaultValues {

    public static int textZoom = 100;
    public static int recentIndex = -1;
    public static String currentWord = null;
    public static boolean swipeMode = false;
    public static int highlightedPosition = 1;
}
