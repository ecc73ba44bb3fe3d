/*
 * Ranks visibility levels by an assigned number; find matches a name case-insensitively and
 * returns UNKNOWN for null or unmatched names.
 */
package com.lanvalix.fss.aasp.api.enums;

public enum Accessibility {
   UNKNOWN   (0),
   PRIVATE   (100),
   FSS       (200),
   LANVALIX   (300),
   THIRD_PARTY (400),
   ANYONE    (500),
   AASP_API (600);

   private int ordinal;

   private Accessibility (int ordinal) {
      this.ordinal = ordinal;
   }

   /**
    * E.g. LANVALIX(300).isVisibleTo(FSS) is true because 200 <= 300, while
    * FSS.isVisibleTo(LANVALIX) is false; PRIVATE, UNKNOWN and AASP_API see nothing.
    */
   public boolean isVisibleTo (Accessibility value) {
      return ordinal > PRIVATE.ordinal && ordinal != AASP_API.ordinal
            && value != null && value.ordinal > UNKNOWN.ordinal
            && value.ordinal <= ordinal;
   }

   public static Accessibility find (String name) {
      for (Accessibility instanceVisibility : values()) {
         if (instanceVisibility.name().equalsIgnoreCase(name)) {
            return instanceVisibility;
         }
      }
      return UNKNOWN;
   }
}
