package com.lanvalix.fss.aasp.api;

import com.lanvalix.fsc.ws.client.MessageUtils;

import java.util.Locale;

/**
 * Utility class for formatting labels found in the resource bundle specified by RESOURCE_MESSAGES.
 */
public class AaspMessages
{
    /**
     * Bundle base name handed to MessageUtils on every call; renaming it breaks every message
     * lookup unless the properties files move with it.
     */
    public static final String RESOURCE_MESSAGES = "com.lanvalix.fss.aasp.messages";


    /**
     * Formats labels found in the resource bundle specified by RESOURCE_MESSAGES. Messages may contain
     * parameters that are to be replaced with provided arguments (see formatting details used by the java.text.MessageFormat class).
     *
     * @param messageKey The message key whose text is to be the template for the message to be formatted.
     * See the constant AaspMessages.RESOURCE_MESSAGES for the name of the resource bundle.
     * @param messageParameters A list of object values to substitute into the formatted message for placeholder argument positions.
     * See the resource file com.lanvalix.fss.aasp.messages.properties for labels used and their formatting.
     *
     * @return The formatted message.
     */
    public static String format(String messageKey, Object... messageParameters)
    {
        return MessageUtils.formatMessage(RESOURCE_MESSAGES, messageKey, messageParameters);
    }


    /**
     * Locale-specific variant of format; the same bundle name and arguments go to MessageUtils
     * along with the given locale.
     */
    public static String format(Locale locale, String messageKey, Object... messageParameters)
    {
        return MessageUtils.formatMessage(RESOURCE_MESSAGES, locale, messageKey, messageParameters);
    }

}
