package com.lanvalix.fss.sso.common;

import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

/** UTF-8 form encoding of URL query values. */
public class URLUTF8Encoder {

   public static String encode(String s) {
      // Form encoding turns a space into '+', not "%20".
      return URLEncoder.encode(s, StandardCharsets.UTF_8);
   }
}
