package com.belvinia.mifengapp.mifeng.utils;

import android.util.Patterns;

import java.util.regex.Pattern;

/**
 * Patterns of the links made clickable in texts.
 */
public class LinkPatterns {

    /** Web addresses, with or without scheme. */
    public static final Pattern URL_PATTERN = Patterns.WEB_URL;

    private LinkPatterns() {
    }
}
