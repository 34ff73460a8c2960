package com.tallato.eem.util;

import java.util.Locale;

/** String helpers. */
public class StringUtilities {
    /** Lower case by English rules, whatever the default locale. */
    public static String toEnglishLowerCase(String s) {
        return s == null ? null : s.toLowerCase(Locale.ENGLISH);
    }
}
