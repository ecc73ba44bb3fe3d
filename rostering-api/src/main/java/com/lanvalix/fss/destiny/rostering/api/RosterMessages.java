/*
 * Formats messages from the rostering message bundle by key through MessageUtils, either with a
 * caller-supplied locale or, in the shorter overload, without one.
 */
package com.lanvalix.fss.destiny.rostering.api;

import com.lanvalix.fsc.ws.client.MessageUtils;

import java.util.Locale;

public class RosterMessages {

  public static final String RESOURCE_MESSAGES = "com.lanvalix.fss.rostering.app.messages";

  public static String format (String msgKey, Object ... values) {
    return MessageUtils.formatMessage(RESOURCE_MESSAGES,msgKey,values);
  }
  
  public static String format (Locale locale, String msgKey, Object ... values) {
      return MessageUtils.formatMessage(RESOURCE_MESSAGES,locale,msgKey,values);
    }
  
}
