/*
 * Signs users in through Google's OAuth2 authorization-code flow and turns their Google+ profile
 * into claims. authenticate_impl stores a return URL and a random state in the HTTP session, then
 * redirects the browser to the configured login URL. isIdpResponse recognises the callback by its
 * state, getToken pulls out the code, and authenticateToken_impl swaps the code for tokens,
 * fetches the "me" profile through the Plus API and maps its fields to claims. logout_impl and
 * revoke_permission clear the three session attributes this class uses. Endpoints, client
 * credentials and the email domain list are read from consumer properties.
 */
package com.lanvalix.fss.sso.consumer.googleplus;

import com.lanvalix.fss.sso.common.Claim;
import com.lanvalix.fss.sso.common.SsoException;
import com.lanvalix.fss.sso.common.URLUTF8Encoder;
import com.lanvalix.fss.sso.consumer.LoginStrategy;
import com.lanvalix.fss.sso.consumer.PrincipalWithClaims;
import com.lanvalix.fss.sso.consumer.SsoParameter;
import com.lanvalix.fss.sso.enums.AuthenticationStatus;
import com.lanvalix.fss.sso.enums.ClaimType;
import com.google.api.client.googleapis.auth.oauth2.GoogleAuthorizationCodeTokenRequest;
import com.google.api.client.googleapis.auth.oauth2.GoogleCredential;
import com.google.api.client.googleapis.auth.oauth2.GoogleTokenResponse;
import com.google.api.client.http.GenericUrl;
import com.google.api.client.http.HttpTransport;
import com.google.api.client.http.javanet.NetHttpTransport;
import com.google.api.client.json.jackson2.JacksonFactory;
import com.google.api.services.plus.Plus;
import com.google.api.services.plus.model.Person;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import javax.servlet.http.HttpServletRequest;
import javax.ws.rs.core.Response;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class GooglePlusLoginStrategy extends LoginStrategy {

    private static final Logger logger = LoggerFactory.getLogger(GooglePlusLoginStrategy.class);
    /**
     * One JSON factory and one HTTP transport are shared by every token exchange, credential
     * build, Plus call and revoke request in this class.
     */
    private static final JacksonFactory JSON_FACTORY = new JacksonFactory();
    private static final HttpTransport TRANSPORT = new NetHttpTransport();

    /**
     * Session keys written by authenticate_impl and authenticateToken_impl. The return URL must
     * survive the round trip to Google because the code exchange has to send the same redirect_uri
     * that the login redirect used.
     */
    public static final String SESSION_ATTRIBUTE_STATE = "googleplus.state";
    public static final String SESSION_APP_RETURN_TO_URL = "googleplus.returnToUrl";
    public static final String SESSION_APP_TOKEN_RESPONSE = "googleplus.tokenResponse";

    @Override
    public String getStrategyName()
    {
        return "google";
    }

    @Override
    public Response
    authenticate_impl(HttpServletRequest request, SsoParameter... parameters)
    {
        // An explicit RETURN_TO_URL parameter wins; otherwise the configured google.url.returnTo
        // is used.
        SsoParameter returnTo = SsoParameter.findParameter(SsoParameter.RETURN_TO_URL,
                parameters);
        String returnToUrl = returnTo == null ? getReturnToUrl() : returnTo
                .getValue();

        request.getSession().setAttribute(SESSION_APP_RETURN_TO_URL,
                returnToUrl);
        // The random state ties the callback to this session, because isIdpResponse only accepts a
        // callback whose state parameter equals this stored value.
        String state = UUID.randomUUID().toString();
        request.getSession().setAttribute(SESSION_ATTRIBUTE_STATE, state);

        // This flag is always true here, so the query string below is always built.
        boolean isServerMode = true;

        StringBuilder sb = new StringBuilder();

        if (isServerMode) {
            // getLoginUrl must not already carry a query string, because "?scope=" is appended
            // directly to it. Only scope and redirect_uri are URL-encoded; the UUID state and the
            // configured client id and access type are appended as they are.
            sb.append(getLoginUrl());
            sb.append("?scope=").append(URLUTF8Encoder.encode(getScope()));
            sb.append("&state=").append(state);
            sb.append("&redirect_uri=").append(URLUTF8Encoder.encode(returnToUrl));
            sb.append("&response_type=code");
            sb.append("&client_id=").append(getClientId());
            sb.append("&access_type=").append(getAccessType());

            // The first FORCED_AUTHENTICATE parameter adds prompt=select_account whatever its
            // value, and the break keeps the prompt from being appended twice.
            for (SsoParameter param : parameters) {
                if (param.getName().equals(SsoParameter.FORCED_AUTHENTICATE)) {
                    sb.append("&prompt=").append("select_account");
                    break;
                }
            }
        }

        return buildRedirect(sb.toString());
    }

    @Override
    public PrincipalWithClaims authenticateToken_impl(
            HttpServletRequest request, String token)
    {
        // A missing code, or Google's error=access_denied, counts as the user cancelling rather
        // than as a failed login.
        boolean cancelled = (token == null);
        cancelled = cancelled
                || "access_denied".equalsIgnoreCase(request
                .getParameter("error"));

        if (cancelled) {
            return new PrincipalWithClaims(
                    AuthenticationStatus.NOT_AUTHENTICATED_CANCELED);
        }

        // This default is returned only when the profile fetch throws IOException and
        // invalidatePrincipal replaces it.
        PrincipalWithClaims principal = new PrincipalWithClaims(
                AuthenticationStatus.NOT_AUTHENTICATED_CREDENTIALS);

        try {
            // Load the return to url from the session.
            String returnToUrl = (String) request.getSession().getAttribute(
                    SESSION_APP_RETURN_TO_URL);
            // The return URL is removed once read. A second callback in the same session would
            // therefore exchange its code with a null redirect_uri.
            request.getSession().removeAttribute(SESSION_APP_RETURN_TO_URL);

            GoogleTokenResponse tokenResponse = null;
            try {
                // Upgrade the authorization code into an access and refresh
                // token.
                tokenResponse = new GoogleAuthorizationCodeTokenRequest(
                        TRANSPORT, JSON_FACTORY, getClientId(),
                        getClientSecret(), token, returnToUrl).execute();
                // Store the token in the session for later use.
                request.getSession().setAttribute(SESSION_APP_TOKEN_RESPONSE,
                        tokenResponse);

            } catch (IOException ex) {
                // The message joins the prefix and the exception text with no separator.
                String msg = "authenticateToken_impl::GoogleAuthorizationCodeTokenRequest"
                        + ex.getMessage();
                return invalidatePrincipal(request, msg);
            }

            // The credential is rebuilt from the fresh token response so that the Plus client
            // sends the new access token.
            GoogleCredential credential = new GoogleCredential.Builder()
                    .setJsonFactory(JSON_FACTORY).setTransport(TRANSPORT)
                    .setClientSecrets(getClientId(), getClientSecret()).build()
                    .setFromTokenResponse(tokenResponse);

            Plus service = new Plus.Builder(TRANSPORT, JSON_FACTORY, credential).setApplicationName(getAppName()).build();

            // "me" resolves to the user who owns the access token, so no user id is needed.
            Person person = service.people().get("me").execute();

            List<Claim> claims = new ArrayList<Claim>();

            // The image and name objects may be null, so those claims are guarded and get a null
            // value instead of throwing.
            claims.add(new Claim(ClaimType.OID_AVATAR_DEFAULT, person.getImage() == null ? null : person.getImage().getUrl()));
            claims.add(new Claim(ClaimType.OID_BIOGRAPHY, person.getAboutMe()));
            claims.add(new Claim(ClaimType.OID_BIRTHDATE, person.getBirthday()));
            claims.add(new Claim(ClaimType.OID_GENDER, person.getGender()));
            claims.add(new Claim(ClaimType.OID_GUID, person.getId()));
            claims.add(new Claim(ClaimType.OID_HOMEPAGE, person.getUrl()));
            claims.add(new Claim(ClaimType.OID_NAME, person.getDisplayName()));
            claims.add(new Claim(ClaimType.OID_NAME_FIRST, person.getName() == null ? null : person.getName().getGivenName()));
            claims.add(new Claim(ClaimType.OID_NAME_LAST, person.getName() == null ? null : person.getName().getFamilyName()));
            claims.add(new Claim(ClaimType.OID_TITLE, person.getOccupation()));

            // Add every email address that has
            // a type of "account" to the claims;
            // the first one is used for the username.
            String emailAddress = null;
            List<Person.Emails> emails = person.getEmails() == null ? new ArrayList<Person.Emails>() : person.getEmails();
            for (Person.Emails email: emails) {
                if ("account".equals(email.get("type"))) {
                    if (emailAddress == null) {
                        emailAddress = email.getValue();
                    }
                    claims.add(new Claim(ClaimType.OID_EMAIL, email.getValue()));
                }
            }

            // A null username rejects the login. When there is no account email, both emailAddress
            // and the username are null, so the message begins with "null".
            String username = getUsernameFromEmail(emailAddress);
            if (username != null) {
                claims.add(new Claim(ClaimType.USERNAME, username));
                return new PrincipalWithClaims(claims);
            } else {
                return invalidatePrincipal(request, emailAddress + " is not in the allowed list of email domains.");
            }
        } catch (IOException ex) {
            // Reached when the Plus profile request fails; the token-exchange failure above
            // returns earlier with its own message.
            String msg = "authenticateToken_impl: " + ex.getMessage();
            principal = invalidatePrincipal(request, msg);
        }
        return principal;
    }

    public String getUsernameFromEmail(String emailAddress) {
        if (emailAddress != null) {
            String domainsToStrip = getEmailDomainsToAllow();
            if (domainsToStrip != null && domainsToStrip.trim().length() > 0) {
                String[] domains = domainsToStrip.trim().split("\\s*,\\s*");
                for (String domain : domains) {
                    if (emailAddress.endsWith("@" + domain)) {
                        return emailAddress.substring(0, emailAddress.length() - domain.length() - 1);
                    }
                }
                return null;
            }
        }
        return emailAddress;
    }

    @Override
    public Response logout_impl(HttpServletRequest request,
            SsoParameter... parameters)
    {

        // Clear the session state of this strategy.
        if (request != null) {
            // Session cleanup is skipped for a null request, but the redirect decision below still
            // runs.
            request.getSession().removeAttribute(SESSION_APP_RETURN_TO_URL);
            request.getSession().removeAttribute(SESSION_APP_TOKEN_RESPONSE);
            request.getSession().removeAttribute(SESSION_ATTRIBUTE_STATE);
        }

        SsoParameter logoutGlobally = SsoParameter.findParameter(
                SsoParameter.LOGOUT_GLOBALLY, parameters);

        // Only a value that Boolean.valueOf reads as true, meaning "true" in any case, sends the
        // browser to Google's logout URL. Anything else returns to RETURN_TO_URL, or yields null
        // if that parameter is absent.
        if (logoutGlobally != null
                && Boolean.TRUE.equals(Boolean.valueOf(logoutGlobally
                        .getValue()))) {
            return buildRedirect(getLogoutUrl());
        } else {
            SsoParameter returnTo = SsoParameter.findParameter(SsoParameter.RETURN_TO_URL,
                    parameters);
            return (returnTo == null) ? null : buildRedirect(returnTo
                    .getValue());
        }
    }

    public Response revoke_permission(HttpServletRequest request,
            SsoParameter... parameters)
    {
        // Reads the token response stored by authenticateToken_impl; if there is none, no call is
        // made to Google.
        GoogleTokenResponse tokenResponse = (GoogleTokenResponse) request
                .getSession().getAttribute(SESSION_APP_TOKEN_RESPONSE);

        if (tokenResponse != null) {
            GoogleCredential credential = new GoogleCredential.Builder()
                    .setJsonFactory(JSON_FACTORY).setTransport(TRANSPORT)
                    .setClientSecrets(getClientId(), getClientSecret()).build()
                    .setFromTokenResponse(tokenResponse);

            try {
                // Here the logout URL is a template whose "${TOKEN}" is replaced by the access
                // token. The GET response is ignored, and an IOException is only logged at debug
                // level.
                GenericUrl url = new GenericUrl(getLogoutUrl().replace(
                        "${TOKEN}", credential.getAccessToken()));
                TRANSPORT.createRequestFactory().buildGetRequest(url).execute();
            } catch (IOException ex) {
                // Fail silently
                logger.debug("GooglePlusLoginStrategy::logout_impl:revoke {}",
                        ex.getMessage());
            }
        }

        // The session is cleared whether the revoke call succeeded, failed or was skipped.
        request.getSession().removeAttribute(SESSION_APP_RETURN_TO_URL);
        request.getSession().removeAttribute(SESSION_APP_TOKEN_RESPONSE);
        request.getSession().removeAttribute(SESSION_ATTRIBUTE_STATE);

        SsoParameter returnTo = SsoParameter.findParameter(SsoParameter.RETURN_TO_URL,
                parameters);
        return (returnTo == null) ? null : buildRedirect(returnTo.getValue());
    }

    @Override
    public String getToken(HttpServletRequest request)
            throws SsoException
    {
        // A missing code parameter becomes an SsoException with HTTP status 400.
        String token = request.getParameter("code");
        if (token == null) {
            throw new SsoException(400, "Expected a code parameter with a token");
        }
        return token;
    }

    @Override
    public boolean isDiscoveryRequest(HttpServletRequest request)
    {
        return false;
    }

    @Override
    public boolean isIdpResponse(HttpServletRequest request)
    {
        String state = (String) request.getSession().getAttribute(
                SESSION_ATTRIBUTE_STATE);
        // A request counts as a Google callback only when it is a GET and its state matches the
        // stored one. A session with no stored state always yields false.
        return "GET".equals(request.getMethod()) && state != null
                && state.equals(request.getParameter("state"));
    }

    @Override
    public boolean isLogoutReturn(HttpServletRequest request)
    {
        return false;
    }

    @Override
    public AuthenticationStatus
    pingAuthenticationStatus(HttpServletRequest request)
    {
        // The status cannot be checked without a redirect, so pinging is reported as unsupported.
        return AuthenticationStatus.NOT_SUPPORTED;
    }

    public String getAccessType()
    {
        return this.getConsumerProperty("google.access.type");
    }

    public String getEmailDomainsToAllow() {
        // Comma-separated domains consumed by getUsernameFromEmail; a blank value admits any
        // account email.
        return this.getConsumerProperty("google.email.domains_to_allow");
    }

    public String getAppName()
    {
        return this.getConsumerProperty("google.app.name");
    }

    public String getClientId()
    {
        return this.getConsumerProperty("google.client.id");
    }

    public String getClientSecret()
    {
        return this.getConsumerProperty("google.client.secret");
    }

    public String getMode()
    {
        return this.getConsumerProperty("google.mode");
    }

    public String getLoginUrl()
    {
        return this.getConsumerProperty("google.mode.server.url.login");
    }

    public String getLogoutUrl()
    {
        // Used two ways: as a plain redirect target in logout_impl, and as a "${TOKEN}" template
        // for the revoke GET in revoke_permission.
        return this.getConsumerProperty("google.url.logout");
    }

    public String getReturnToUrl()
    {
        // Fallback redirect_uri used when authenticate_impl receives no RETURN_TO_URL parameter.
        return this.getConsumerProperty("google.url.returnTo");
    }

    public String getScope() {
        return this.getConsumerProperty("google.mode.server.scope");
    }
}
