package com.lanvalix.fss.sso.consumer;

import com.lanvalix.fsc.crypto.service.Encryptable;
import com.lanvalix.fss.sso.common.Claim;
import com.lanvalix.fss.sso.enums.AuthenticationStatus;
import com.lanvalix.fss.sso.enums.ClaimType;

import java.io.Serializable;
import java.security.Principal;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

import org.codehaus.jackson.annotate.JsonIgnore;
import org.codehaus.jackson.annotate.JsonIgnoreProperties;

@XmlRootElement(name = "principalWithClaims")
@JsonIgnoreProperties(ignoreUnknown = true)
public class PrincipalWithClaims implements Principal, Serializable, Encryptable {
   /**
    * Principals are kept in the HTTP session. Changing this value makes earlier serialized forms
    * fail to deserialize.
    */
   private static final long serialVersionUID = -1L;
   /**
    * These keys share one map with claim types in getEncryptFields. A claim using one of these
    * names would be overwritten on write and misread on read.
    */
   static final String PAYLOAD_CLAIM_STATUS = "AASP:Status";
   static final String PAYLOAD_CLAIM_STATUSMSG = "AASP:StatusMessage";
   static final String PAYLOAD_CLAIM_STRATEGY = "AASP:Strategy";
   static final String PAYLOAD_CLAIM_LOCALIDENT = "AASP:LocalIdentifier";
   /**
    * Joins message and detail in setStatusMessage.
    */
   static final String STATUS_MESSASGE_DELIMITER = "|";

   private AuthenticationStatus status;
   private String statusMessage;
   private List<Claim> claims = null;
   private String localIdentifierClaimName;
   private String strategy;

   /** Default constructor. */
   public PrincipalWithClaims() {
   }

   /** Constructor that allows for setting all properties. */
   public PrincipalWithClaims(AuthenticationStatus status, List<Claim> claims, String localIdentifierClaimName, String msg) {
      // The claims list is kept as given, not copied. removeClaim and setLocalIdentifier need it
      // to be mutable.
      this.status = status;
      this.statusMessage = msg;
      this.claims = claims;
      this.localIdentifierClaimName = localIdentifierClaimName;
   }

   /** Constructor. */
   public PrincipalWithClaims(AuthenticationStatus status, List<Claim> claims, String localIdentifierClaimName) {
      // The default message is the status name, or null when the status is null.
      this(status, claims, localIdentifierClaimName, status == null ? null : status.name());
   }

   /** Constructor. */
   public PrincipalWithClaims(List<Claim> claims) {
      this(AuthenticationStatus.AUTHENTICATED, claims, ClaimType.FSS_IDENTIFIER_LOCAL.getUri());
   }

   /** Constructor. */
   public PrincipalWithClaims(AuthenticationStatus status) {
      // Starts with an empty mutable list so that setLocalIdentifier and removeClaim work.
      this(status, new ArrayList<Claim>(), ClaimType.FSS_IDENTIFIER_LOCAL.getUri());
   }
   
   /**
    * Returns the first claim found with matching claim names from a list of possible names.
    * This method is meant to be more efficient than calling findClaim(name) multiple times.
    * @param claimTypes List of claim types to locate.
    * @return Claim with the corresponding name.
    */
   public Claim findClaim(ClaimType... claimTypes) {
      // The outer loop is over the requested types, so the argument order sets the priority, not
      // the order of the claims list. Null claims are skipped.
      if (claimTypes != null && claims != null) {
         for (ClaimType type : claimTypes) {
            for (Claim claim : claims) {
               if (claim != null && claim.getType().equals(type.getUri())) {
                  return claim;
               }
            }
         }
      }
      return null;
   }

   /**
    * Returns the first claim found with matching claim names from a list of possible names.
    * This method is meant to be more efficient than calling findClaim(name) multiple times.
    * @param claimTypes List of claim types to locate.
    * @return Claim with the corresponding name.
    */
   public Claim findClaim(String... claimTypes) {
      // A null type never matches, so a null localIdentifierClaimName makes getLocalIdentifier
      // return null and isIdentifierLinked return false.
      if (claimTypes != null && claims != null) {
         for (String type : claimTypes) {
            for (Claim claim : claims) {
               if (claim.getType().equals(type)) {
                  return claim;
               }
            }
         }
      }
      return null;
   }
   
   /**
    * Removes one or more claims from the instance's claims list based on matching
    * any of the claim types specified as the arguments.
    * @param claimTypes An array of the claim types to remove.
    * @return The count of claims that were removed.
    */
   public int removeClaim(ClaimType... claimTypes) {
      // Every matching claim is removed, not just the first, and the count covers all types. The
      // list must support Iterator.remove.
      int removeCount = 0;
      if (claimTypes != null && claims != null) {
         for (ClaimType type : claimTypes) {
            Iterator<Claim> iclaim = claims.iterator();
            while (iclaim.hasNext()) {
               Claim claim = iclaim.next();
               if (claim != null && claim.getType().equals(type.getUri())) {
                  iclaim.remove();
                  removeCount++;
               }
            }
         }
      }
      return removeCount;
   }
   
   /** Returns the list of claims for the corresponding principal. */
   @XmlElement
   public List<Claim> getClaims() {
      return claims;
   }

   public void setClaims(List<Claim> claims) {
      this.claims = claims;
   }
   
   /* (non-Javadoc)
    * @see java.security.Principal#getName()
    */
   @Override @JsonIgnore
   public String getName() {
      // NAME takes precedence over EMAIL, and EMAIL over EMAIL_ALT. The result is "" rather than
      // null when none is present.
      final Claim claim = findClaim(ClaimType.NAME, ClaimType.EMAIL, ClaimType.EMAIL_ALT);
      return claim == null ? "" : claim.getValue();
   }
   
   /** Returns the roles from the list of claims for the corresponding principal. */
   @JsonIgnore
   public String getRoles() {
      final Claim claim = findClaim(ClaimType.FSS_ROLES);
      return claim == null ? "" : claim.getValue();
   }
   
   @XmlElement
   public AuthenticationStatus getStatus() {
      return status;
   }
   
   public void setStatus(AuthenticationStatus status) {
      this.status = status;
   }
   
   @JsonIgnore
   public String getStatusMessage() {
      return statusMessage;
   }
   
   public void setStatusMessage(String statusMessage) {
      this.statusMessage = statusMessage;
   }
   
   public void setStatusMessage(String statusMessage, String detail) {
      // For example ("DENIED", "expired") gives "DENIED|expired". A null part is written as
      // "null".
      this.statusMessage = statusMessage + STATUS_MESSASGE_DELIMITER + detail;
   }

   /**
    * Getter for the name of the authentication strategy used, eb "openid".
    * @return Getter for the name of the authentication strategy used, eb "openid".
    */
   @XmlElement
   public String getStrategy() {
      return strategy;
   }
   
   /**
    * Setter for the string name of the authentication strategy used. The value should
    * match what was used in the authentication.strategies configuration property, eb "openid".
    * @param strategy String name of the authentication strategy used (configuration.strategies).
    */
   public void setStrategy(String strategy) {
      this.strategy = strategy;
   }

   @JsonIgnore
   public boolean isIdentifierLinked() {
      return findClaim(localIdentifierClaimName) != null;
   }
   
   @XmlElement
   public String getLocalIdentifierClaim() {
      return localIdentifierClaimName;
   }
   
   public void setLocalIdentifierClaim(String claimName) {
      localIdentifierClaimName = claimName;
   }
   
   /**
    * Returns the claim value configured for the user's FSS identifier.
    * @return FSS identifier.
    */
   @XmlElement
   public String getLocalIdentifier() {
      Claim claim = findClaim(localIdentifierClaimName);
      return claim == null ? null : claim.getValue();
   }
   
   /**
    * Sets the claim value for the user's FSS identifier
    * @param value identifier value.
    */
   public void setLocalIdentifier(String value) {
      // Does nothing while claims is null. A null claim name is set to the FSS_IDENTIFIER_LOCAL
      // URI and kept. Only the first matching claim is updated.
      Claim claim = null;
      if (claims != null) {
         if (localIdentifierClaimName == null) {
            localIdentifierClaimName = ClaimType.FSS_IDENTIFIER_LOCAL.getUri();
         }
         claim = findClaim(localIdentifierClaimName);
         if (claim == null) {
            claim = new Claim(localIdentifierClaimName, value);
            claims.add(claim);
         }
         else {
            claim.setValue(value);
         }
      }
   }

   @JsonIgnore
   public Map<String, String> getEncryptFields() {
      // A TreeMap keeps the keys sorted. Duplicate claim types keep the last value, and a claim
      // with a null type throws NullPointerException.
      final Map<String, String> nfields = new TreeMap<String, String>();
      if (claims != null) {
         for (Claim claim : claims) {
            nfields.put(claim.getType(), claim.getValue());
         }
      }
      // The payload entries are written after the claims, so they override any claim that uses the
      // same name.
      if (status != null) {
         nfields.put(PrincipalWithClaims.PAYLOAD_CLAIM_STATUS, status.toString());
      }
      if (strategy != null) {
         nfields.put(PrincipalWithClaims.PAYLOAD_CLAIM_STRATEGY, strategy);
      }
      if (localIdentifierClaimName != null) {
         nfields.put(PrincipalWithClaims.PAYLOAD_CLAIM_LOCALIDENT, localIdentifierClaimName);
      }
      if (statusMessage != null) {
         nfields.put(PrincipalWithClaims.PAYLOAD_CLAIM_STATUSMSG, statusMessage);
      }
      return nfields;
   }

   public void setEncryptFields(Map<String, String> fields) {
      // Fields whose key is absent keep their current values. The claims are always replaced by a
      // new mutable list.
      final List<Claim> claimList = new ArrayList<Claim>();
      Claim claim = null;
      for (String name : fields.keySet()) {
         if (name.equals(PrincipalWithClaims.PAYLOAD_CLAIM_STATUS)) {
            // valueOf throws IllegalArgumentException for an unknown name. This resets the
            // message, but in a TreeMap "AASP:StatusMessage" sorts after "AASP:Status", so a
            // stored message is applied afterwards and wins.
            status = AuthenticationStatus.valueOf(fields.get(name));
            statusMessage = status.name();
            continue;
         }
         if (name.equals(PrincipalWithClaims.PAYLOAD_CLAIM_STRATEGY)) {
            strategy = fields.get(name);
            continue;
         }
         if (name.equals(PrincipalWithClaims.PAYLOAD_CLAIM_LOCALIDENT)) {
            localIdentifierClaimName = fields.get(name);
            continue;
         }
         if (name.equals(PrincipalWithClaims.PAYLOAD_CLAIM_STATUSMSG)) {
            statusMessage = fields.get(name);
            continue;
         }
         if (name != null) {
            // A null value becomes an empty claim value.
            claim = new Claim(name, fields.get(name) == null ? "" : fields.get(name));
            claimList.add(claim);
         }
      }
      claims = claimList;
   }
}
