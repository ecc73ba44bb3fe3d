/*
 * Enumerates claim types and gives each one a URI, built by the constructor from a fixed base
 * prefix plus the constant's suffix. Claim's ClaimType constructor stores that URI as the claim's
 * type string. The suffixes are all distinct, so each URI names one constant, and suffixes with
 * slashes group related claims under shared paths.
 */
package com.lanvalix.fss.sso.enums;

/** Types of claims, each identified by a URI. */
public enum ClaimType {
   NAME("name"),
   EMAIL("email"),
   EMAIL_ALT("emailAlt"),
   USERNAME("username"),
   FSS_IDENTIFIER_LOCAL("localIdentifier"),
   FSS_ROLES("roles"),
   FSS_USER_GUID("userGuid"),
   FSS_USER_DISTRICT_ID("userDistrictId"),
   FSS_USER_BARCODE("userBarcode"),
   FSS_VENDOR_PRIMARY_KEYMAP("vendorPrimaryKeymap"),
   FSS_USER_FIRSTNAME("userFirstName"),
   FSS_USER_MIDDLENAME("userMiddleName"),
   FSS_USER_LASTNAME("userLastName"),
   FSS_USER_PATRONTYPE("userPatronType"),
   FSS_USER_GRADE("userGrade"),
   FSS_USER_EMAIL("userEmail"),
   FSS_DISTRICT_NAME("districtName"),
   FSS_LOCATION_ID("locationId"),
   FSS_LOCATION_TYPE("locationType"),
   FSS_LOCATION_NAME("locationName"),
   FSS_LAUNCH_URL("launchUrl"),
   FSS_APPID("appId"),
   /**
    * Slashed suffixes nest: BIBLIONASIUM_TEACHER1_USERGUID gets the prefix followed by
    * "biblionasium/teacher1/userGuid".
    */
   BIBLIONASIUM_ROLE("biblionasium/role"),
   BIBLIONASIUM_TEACHER1_USERGUID("biblionasium/teacher1/userGuid"),
   BIBLIONASIUM_TEACHER1_USERNAME("biblionasium/teacher1/userName"),
   BIBLIONASIUM_TEACHER1_USERFIRSTNAME("biblionasium/teacher1/userFirstName"),
   BIBLIONASIUM_TEACHER1_USERLASTNAME("biblionasium/teacher1/userLastName"),
   BIBLIONASIUM_TEACHER1_USEREMAIL("biblionasium/teacher1/userEmail"),
   BIBLIONASIUM_TEACHER2_USERGUID("biblionasium/teacher2/userGuid"),
   BIBLIONASIUM_TEACHER2_USERNAME("biblionasium/teacher2/userName"),
   BIBLIONASIUM_TEACHER2_USERFIRSTNAME("biblionasium/teacher2/userFirstName"),
   BIBLIONASIUM_TEACHER2_USERLASTNAME("biblionasium/teacher2/userLastName"),
   BIBLIONASIUM_TEACHER2_USEREMAIL("biblionasium/teacher2/userEmail"),
   OID_AVATAR_DEFAULT("openid/avatarDefault"),
   OID_BIOGRAPHY("openid/biography"),
   OID_BIRTHDATE("openid/birthDate"),
   OID_EMAIL("openid/email"),
   OID_GENDER("openid/gender"),
   OID_GUID("openid/guid"),
   OID_HOMEPAGE("openid/homepage"),
   OID_NAME("openid/name"),
   OID_NAME_FIRST("openid/firstName"),
   OID_NAME_LAST("openid/lastName"),
   OID_TITLE("openid/title");

   private final String uri;

   /**
    * The parameter is only a suffix; changing it changes the type string carried by every Claim
    * made from this constant.
    */
   private ClaimType(String name) {
      this.uri = "http://fss.lanvalix.com/claims/" + name;
   }

   public String getUri() {
      return uri;
   }
}
