package com.lanvalix.fss.aasp.api.data;

import java.io.Serializable;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;
import org.codehaus.jackson.annotate.JsonProperty;
import org.codehaus.jackson.map.annotate.JsonSerialize;

@XmlRootElement (name = "tokenInfo")
@JsonSerialize(include = JsonSerialize.Inclusion.NON_NULL)
@JsonIgnoreProperties(ignoreUnknown=true)
public class TokenInfo implements Serializable {
   private static final long serialVersionUID = 1L;

   private String accessToken;
   private String refreshToken;
   private String error;
   
   /**
    * Default constructor
    */
   public TokenInfo() {
      
   }
   
   /**
    * Success constructor
    * @param accessToken the token for accessing the API
    * @param refreshToken the token for refreshing tokens when the access token expires.
    */
   public TokenInfo (String accessToken, String refreshToken) {
      this.accessToken = accessToken;
      this.refreshToken = refreshToken;
   }
   
   /**
    * Error constructor
    * @param error The authentication error
    */
   public TokenInfo (String error) {
      this.error = error;
   }
   
   // Factory form of the error constructor.
   public static TokenInfo error(String error) {
      return new TokenInfo(error);
   }
   
   
   /**
    * Get the token to access the API. This token is set to expire.
    * @return the token value
    */
   @XmlElement
   @JsonProperty("access_token")
   public String getAccessToken() {
      return accessToken;
   }

   /**
    * Token to access the API
    * @param accessToken auth token
    */
   public void setAccessToken(String accessToken) {
      this.accessToken = accessToken;
   }

   /**
    * Get the token to refresh the access token
    * @return refresh token to refresh the access token when it expires
    */
   @XmlElement
   @JsonProperty("refresh_token")
   public String getRefreshToken() {
      return refreshToken;
   }

   /**
    * Set the refresh token to refresh the access token
    * @param refreshToken refresh token
    */
   public void setRefreshToken(String refreshToken) {
      this.refreshToken = refreshToken;
   }

   /**
    * Get an error, if there is one.
    * @return the error message
    */
   @XmlElement
   @JsonProperty("error")
   public String getError() {
      return error;
   }

   public void setError(String error) {
      this.error = error;
   }
   
}
