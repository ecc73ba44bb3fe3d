/*
 * A configurable test double for the client-side validate callback. Tests can preset a response
 * through the setters, call validate, and then read back the status, message and token it
 * recorded. An AUTHENTICATED status makes a real HTTP GET to the redeem URL built by
 * setAaspRedeemTokenUrl and returns either the body or an error response. Any other status returns
 * the preset response, or a 403 when none is set. State persists across calls until reset clears
 * it, and reset leaves the redeem URL in place.
 */
package com.lanvalix.fss.aasp.mock.services;

import com.lanvalix.fss.aasp.api.clientside.AaspValidateInterface;

import java.io.StringWriter;
import java.net.URI;

import javax.ws.rs.core.Response;

import org.apache.commons.io.IOUtils;
import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.impl.client.HttpClients;

public class MockValidateService implements AaspValidateInterface {

   private String status;
   private String statusMsg;
   private String token;
   private String aaspRedeemTokenUrl;
   private String principal;
   /**
    * Set either through the setters or by validate; once set, later non-authenticated calls return
    * it unchanged.
    */
   private Response responseToReturn;

   public String getAaspRedeemTokenUrl() {
      return aaspRedeemTokenUrl;
   }

   /**
    * Adds the token as one more query parameter, relying on setAaspRedeemTokenUrl having already
    * put "?" into the URL.
    */
   public String getAaspRedeemTokenUrlWithToken(String authToken) {
      return aaspRedeemTokenUrl + "&token=" + authToken;
   }

   public void setAaspRedeemTokenUrl(String aaspRedeemTokenUrl, String appId, String appPassword) {
      // appId and appPassword are appended as given: base B, app a and password p give
      // B?appId=a&appPassword=p, and token t later adds &token=t.
      this.aaspRedeemTokenUrl = aaspRedeemTokenUrl + "?appId=" + appId + "&appPassword=" + appPassword;
   }

   public String getStatus() {
      return status;
   }

   public void setStatus(String status) {
      this.status = status;
   }

   public String getStatusMsg() {
      return statusMsg;
   }

   public void setStatusMsg(String statusMsg) {
      this.statusMsg = statusMsg;
   }

   public String getToken() {
      return token;
   }

   public void setToken(String token) {
      this.token = token;
   }

   public String getPrincipal() {
      return principal;
   }

   public void setPrincipal(String principal) {
      this.principal = principal;
   }

   public Response getResponse() {
      return this.responseToReturn;
   }

   public void setResponse(Response response) {
      this.responseToReturn = response;
   }

   public void setResponse(int statusCode, String text) {
      this.responseToReturn = Response.status(statusCode).entity(text).build();
   }

   public void setRedirectResponse(String url) throws Exception {
      this.responseToReturn = Response.temporaryRedirect(new URI(url)).build();
   }

   public void setTextResponse(String text) {
      this.responseToReturn = Response.ok(text, "text/plain").build();
   }

   public void reset() {
      principal = null;
      token = null;
      statusMsg = null;
      status = null;
      responseToReturn = null;
   }

   /**
    * Records the given status and, when authenticated, redeems the token at the configured
    * redeem URL and returns its body as the response.
    */
   @Override
   public Response validate(String authStatus, String authStatusMsg, String authToken) {
      status = authStatus;
      statusMsg = authStatusMsg;
      token = authToken;
      // This is an exact, case-sensitive match, so "authenticated" takes the non-redeem branch.
      if ("AUTHENTICATED".equals(status)) {
         // Without an earlier setAaspRedeemTokenUrl call, the URL text starts with "null" and the
         // request fails into the 500 branch.
         try (CloseableHttpClient client = HttpClients.createDefault()) {
            final HttpResponse response = client.execute(new HttpGet(this.getAaspRedeemTokenUrlWithToken(authToken)));
            final int result = response.getStatusLine().getStatusCode();
            // Any status other than 200, other 2xx codes included, is copied into the response
            // with a fixed error text.
            if (result != 200) {
               this.setResponse(result, "Error retrieving PrincipalWithClaims from AASP.");
            } else {
               // Successfully redeemed the token; return the body as plain text.
               StringWriter writer = new StringWriter();
               // The body is decoded as UTF-8 whatever charset the response declares.
               IOUtils.copy(response.getEntity().getContent(), writer, "utf-8");
               this.setTextResponse(writer.toString());
            }
         } catch (Exception ex) {
            // Any failure, from building the request to reading the body, becomes a 500 with a
            // fixed message, and the exception itself is discarded.
            setResponse(500, "Error redeeming token.");
         }
      } else if (this.responseToReturn == null) {
         // A 403 is created only when no response was preset, with the status string as its body.
         // Because it is stored, a later call with a different status returns the same 403 until
         // reset or a setter replaces it.
         setResponse(403, status);
      }
      return responseToReturn;
   }

}
