package com.lanvalix.fss.sso.consumer;

import java.util.Properties;

/** The consumer (service provider) settings the login strategies read. */
public class ConsumerConfiguration {
   
   private final Properties properties = new Properties();

   /**
    * Returns the live Properties object, so any change is seen by every strategy holding this
    * configuration.
    */
   public Properties getProperties() {
      return properties;
   }
}
