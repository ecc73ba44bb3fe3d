package com.lanvalix.fss.sso.common;

import com.lanvalix.fss.sso.enums.ClaimType;

import java.io.Serializable;

/** A claim made about a user by an identity provider: its type (a URI) and its value. */
public class Claim implements Serializable {
   /**
    * Claims are kept inside PrincipalWithClaims, which is Serializable. Changing this value makes
    * earlier serialized forms fail to deserialize.
    */
   private static final long serialVersionUID = 1L;

   private String type;
   private String value;

   public Claim() {
   }

   public Claim(String type, String value) {
      this.type = type;
      this.value = value;
   }

   public Claim(ClaimType type, String value) {
      // A null ClaimType throws NullPointerException here, because getUri() is called on it.
      this(type.getUri(), value);
   }

   public String getType() {
      return type;
   }

   public void setType(String type) {
      this.type = type;
   }

   public String getValue() {
      return value;
   }

   public void setValue(String value) {
      this.value = value;
   }
}
