/*
 * Instance types; find matches a name case-insensitively and returns UNVERIFIED for null or
 * unmatched names.
 */
package com.lanvalix.fss.aasp.api.enums;

public enum InstanceType {
   DEVELOPMENT,
   PRODUCTION,
   PRODUCTION_SECONDARY,
   STAGING,
   UNVERIFIED;

   public static InstanceType find (String name) {
      for (InstanceType instanceType : values()) {
         if (instanceType.name().equalsIgnoreCase(name)) {
            return instanceType;
         }
      }
      return UNVERIFIED;
   }
}
