package com.lanvalix.fss.sso.consumer;

import java.text.MessageFormat;
import java.util.Locale;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class Message {
   
   // -------------------------------------------------------------------------
   // private fields
   
   private static final Logger logger = LoggerFactory.getLogger(Message.class);

   // -------------------------------------------------------------------------
   // protected/public fields
   
   public static final String RESOURCE_MESSAGES = "com.lanvalix.fss.sso.consumer.messages";
   
   // -------------------------------------------------------------------------
   // public methods
   
   /**
    * Returns the default resource message bundle value.
    * @param messageKey Message bundle key.
    * @param messageParameters One or more parameters to include in the message.
    * @return Message (as extracted from a bundle).
    */
   public static String format(String messageKey, Object... messageParameters) {
      // Uses the fixed RESOURCE_MESSAGES bundle and the JVM default locale.
      return formatMessage(RESOURCE_MESSAGES, messageKey, messageParameters);
   }

   /**
    * Returns the locale-specific resource message bundle value.
    * @param locale Locale setting.
    * @param messageKey Message bundle key.
    * @param messageParameters One or more parameters to include in the message.
    * @return Message (as extracted from a bundle).
    */
   public static String format(Locale locale, String messageKey, Object... messageParameters) {
      return formatMessage(RESOURCE_MESSAGES, locale, messageKey, messageParameters);
   }

   /**
    * Returns a message from a message bundle using the default locale.
    * @param bundleName Name of the message bundle resource
    * @param message Message key
    * @param parameters Optional set of parameter values
    * @return If successful the text is returned from the bundle; otherwise, status text is returned.
    */
   public static String formatMessage(String bundleName, String message, Object... parameters) {
      return formatMessage(bundleName, Locale.getDefault(), message, parameters);
   }
   
   /**
    * Returns a message from a message bundle using a specific locale.
    * It is important to use this method from contexts that are outside of web requests with some
    * request thread-specific locale context.
    * @param bundleName Name of the message bundle resource
    * @param locale Locale object
    * @param message Message key
    * @param parameters Optional set of parameter values
    * @return If successful the text is returned from the bundle; otherwise, status text is returned.
    */
   public static String formatMessage(String bundleName, Locale locale, String message, Object... parameters) {
      
      ResourceBundle bundle = null;
      // A null or blank bundle name is not an error. The message key itself is then used as the
      // template.
      if (bundleName != null && bundleName.trim().length() > 0) {
         try {
            bundle = ResourceBundle.getBundle(bundleName, locale);
         } catch (MissingResourceException mre) {
            logger.error("Resource bundle missing or could not be loaded: " + bundleName + " (message_key: " + message + "}");
            // A missing bundle returns the bracketed name and key, for example "[bundle:key]", and
            // the parameters are not applied.
            return "[" + bundleName + ":" + message + "]";
         }
      }
      return formatMessage(bundle, locale, message, parameters);
   }
   
   /**
    * Returns a message from a message bundle using the default locale.
    * @param bundle ResourceBundle object
    * @param message Message key
    * @param parameters Optional set of parameter values
    * @return If successful the text is returned from the bundle; otherwise, status text is returned.
    */
   public static String formatMessage(ResourceBundle bundle, String message, Object... parameters) {
      return formatMessage(bundle, Locale.getDefault(), message, parameters);
   }
   /**
    * Returns a message from a message bundle using a specific locale.
    * If a parameters are included, then the text return is returned as a formatted template (using
    * parameter substitution); otherwise, the status text is used immediately.
    * @param bundle ResourceBundle object
    * @param locale Locale object
    * @param message Message key
    * @param parameters Optional set of parameter values
    * @return If successful the text is returned from the bundle; otherwise, status text is returned.
    */
   public static String formatMessage(ResourceBundle bundle, Locale locale, String message, Object... parameters) {
      // A key that is missing from the bundle falls back to the key text. A null key returns null.
      String formattedMessage = message;
      if (message != null) {
         if (bundle != null) {
            try {
               formattedMessage = bundle.getString(message);
            } catch (MissingResourceException mre) {
               // nothing to do in this case - formattedMessage is already set to the default (which is the message key)
            }
         }
         // MessageFormat is applied only when parameters are given. Without them, quotes and
         // braces pass through unchanged. With them, "''" becomes "'" and "{0} failed" with
         // "login" gives "login failed".
         if (parameters != null && parameters.length > 0) {
            try {
               final MessageFormat formatter = new MessageFormat(formattedMessage, locale);
               formattedMessage = formatter.format(parameters);
            } catch (IllegalArgumentException iae) {
               // The parameters are joined with "; ", so [a, b] becomes "a; b".
               StringBuilder sb = new StringBuilder();
               for (int i = 0; i < parameters.length; i++) {
                  if (sb.length() > 0) sb.append("; ");
                  sb.append(parameters[i]);
               }
               // The error text is built with the default locale, not the locale passed in.
               formattedMessage = format("Message.error_invalid_template_format", formattedMessage, sb.toString());
            }
         }
      }
      return formattedMessage;
   }
}
