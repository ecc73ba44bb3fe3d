// Stand-in for the maker's com.lanvalix.fsc.ws.client.MessageUtils (library not available here).
package com.lanvalix.fsc.ws.client;

import java.text.MessageFormat;
import java.util.Locale;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

/** Formats bundle messages; a missing bundle or key formats the key itself. */
public final class MessageUtils {

    private MessageUtils() {
    }

    public static String formatMessage(String bundle, String key, Object... params) {
        return formatMessage(bundle, Locale.getDefault(), key, params);
    }

    public static String formatMessage(String bundle, Locale locale, String key, Object... params) {
        if (key == null) {
            return null;
        }
        String pattern = key;
        try {
            pattern = ResourceBundle.getBundle(bundle, locale == null ? Locale.getDefault() : locale).getString(key);
        } catch (MissingResourceException ex) {
            // fall back to the key
        }
        try {
            return new MessageFormat(pattern, locale == null ? Locale.getDefault() : locale).format(params == null ? new Object[0] : params);
        } catch (IllegalArgumentException ex) {
            return pattern;
        }
    }
}
