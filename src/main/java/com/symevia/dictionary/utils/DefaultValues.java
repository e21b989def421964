package com.symevia.dictionary.utils;

/**
 * Mutable statics: any assignment changes the value for every reader in the process.
 */
public class DefaultValues {

    public static int defaultCount = 100;
    public static int unsetValue = -1;
    public static String currentText = null;
    public static boolean flagEnabled = false;
    public static int defaultTheme = 1;
}
