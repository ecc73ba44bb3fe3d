package com.lanvalix.fss.sso.consumer;

import com.lanvalix.fss.sso.common.SsoException;
import com.lanvalix.fss.sso.consumer.aasp.AaspLoginStrategy;
import com.lanvalix.fss.sso.enums.AuthenticationStatus;

import java.net.URI;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Properties;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;
import javax.ws.rs.core.Response;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * This is the base class for all the different implementations of Authentication Login
 * Strategies.  The implementation classes are constructed using the Java Reflection API
 * using a full class name.  Since it uses reflection, every implementation class must
 * have a public default constructor.
 */
public abstract class LoginStrategy {
   
   // -------------------------------------------------------------------------
   // private fields
   
   private static final Logger logger = LoggerFactory.getLogger(LoginStrategy.class);
   /**
    * When non-null, getAaspStrategies uses this instance as it is instead of building one from the
    * given configuration.
    */
   private static AaspLoginStrategy aaspLoginStrategy_testing_only = null;
   
   // -------------------------------------------------------------------------
   // protected/public fields
    
   /** The HTTP request session variable key that is used to hold extra SSO parameters. */
   public static final String SESSION_EXTRA_PARAMETERS = "loginstrategy.extra.parameters";

   /** Array of all the standard login strategy implementations. */
   public static final String[] IMPLEMENTATION_CLASSES = new String[] {
      "com.lanvalix.fss.sso.consumer.aasp.AaspLoginStrategy",
      "com.lanvalix.fss.sso.consumer.form.FormLoginStrategy",
      "com.lanvalix.fss.sso.consumer.googleplus.GooglePlusLoginStrategy",
      "com.lanvalix.fss.sso.consumer.lti.LtiLoginStrategy",
      "com.lanvalix.fss.sso.consumer.openid.OpenIdLoginStrategy",
      "com.lanvalix.fss.sso.consumer.saml.SamlLoginStrategy",
      "com.lanvalix.fss.sso.consumer.wsfederated.FederatedLoginStrategy"
   };
   
   /**
    * Null until setConfiguration is called. getConsumerProperty then returns null for every key.
    */
   private ConsumerConfiguration config;

   /** The part of the strategy name that identifies the specific type of request. */
   private String subType;
   
   // -------------------------------------------------------------------------
   // Abstract Methods
   
   /**
    * Strategy-specific authentication of the user.
    * 
    * @param request HTTP Servlet Request object
    * @param parameters SSO parameters for controlling the authentication
    * @return Web response 
    */
   public abstract Response authenticate_impl(HttpServletRequest request, SsoParameter... parameters);
   
   /**
    * Returns a string that identifies the strategy this is being invoked from.
    * This must be the value of the corresponding login handler defined in
    * the authentication.strategies configuration setting.
    * @return String
    */
   public abstract String getStrategyName();
   
   // -------------------------------------------------------------------------
   // Protected Methods
   
   protected PrincipalWithClaims invalidatePrincipal(HttpServletRequest request, String msg) {
      // The principal is removed from the session. The returned principal is not stored and has a
      // null claims list, so its claim lookups return null.
      logger.error(msg);
      AuthenticationManager.removePrincipal(request);
      return new PrincipalWithClaims(AuthenticationStatus.NOT_AUTHENTICATED_ERROR, null, null, msg);
   }

   // -------------------------------------------------------------------------
   // Static methods
   
   /**
    * Creates a login strategy instance from a class name.
    * This method uses the Java Reflection API which requires a default
    * public constructor (i.e. one that takes no arguments) in the implementation class.
    * @param className Full class name of a LoginStrategy implementation.
    * @return LoginStrategy instance; if not available, null is returned.
    */
   public static LoginStrategy fromClassName(String className) {
      // A null class name returns null. newInstance runs the constructor even for a class that
      // turns out not to be a LoginStrategy. Exceptions thrown by the constructor itself are not
      // among those caught here.
      LoginStrategy loginStrategy = null;
      if (className != null) {
         try {
            Class<?> clazz = Class.forName(className);
            Object obj = clazz.newInstance();
            if (LoginStrategy.class.isAssignableFrom(obj.getClass())) {
               loginStrategy = (LoginStrategy)obj;
            }
            else {
               logger.error(Message.format("LoginStrategy.error_incompatible", obj.getClass().getName()));
            }
         }
         catch (InstantiationException ex) {
            logger.error("LoginStrategy.fromClassName: " + className, ex);
         }
         catch (ClassNotFoundException ex) {
            logger.error("LoginStrategy.fromClassName: " + className, ex);
         }
         catch (IllegalAccessException ex) {
            logger.error("LoginStrategy.fromClassName: " + className, ex);
         }
      }
      return loginStrategy;
   }
   
   /**
    * This method uses the Java Reflection API to iterate through the list of
    * implementing classes to find the first
    * login strategy that is responsible for processing the request.
    * It also sets the consumer configuration for the implementing strategy.
    * @param request The HTTP request from the service provider (e.g HttpServletRequest).
    * @param config Consumer configuration
    * @return An implementing class from the LoginStrategy interface that will handle the request, or null.
    */
   public static LoginStrategy fromIdpResponse(HttpServletRequest request, ConsumerConfiguration config) {
      // Entries are tried in IMPLEMENTATION_CLASSES order and the first whose isIdpResponse is
      // true wins, so the order of that array decides between strategies that recognise the same
      // request. Any exception skips that entry only.
      LoginStrategy loginStrategy = null;
      if (request != null) {
         // Check for each type of login request by the implementation classes.
         for (String strategy : IMPLEMENTATION_CLASSES) {
            try {
               Class<?> clazz = Class.forName(strategy);
               Object obj = clazz.newInstance();
               if (LoginStrategy.class.isAssignableFrom(obj.getClass())) {
                  loginStrategy = (LoginStrategy)obj;
                  if (loginStrategy.isIdpResponse(request)) {
                     if (config != null) {
                        loginStrategy.setConfiguration(config);
                     }
                     PrincipalWithClaims principal = new PrincipalWithClaims(AuthenticationStatus.AUTHENTICATION_IN_PROGRESS);
                     principal.setStrategy(loginStrategy.getStrategyName());
                     // Replaces whatever principal the session held, including an authenticated
                     // one, with an in-progress principal.
                     AuthenticationManager.setPrincipal(request, principal);
                     break;
                  }
                  // Reset so that a strategy that declined the request is never returned once the
                  // loop ends.
                  loginStrategy = null;
               }
            }
            catch (Exception ex) {
               // This particular item in the list could not be used as a login strategy
               loginStrategy = null;
            }
         }
      }
      return loginStrategy;
   }
   
   // -------------------------------------------------------------------------
   // Public Instance Methods
   
   /**
    * Constructor.
    * The strategy subtype is derived from the strategy name.
    */
   public LoginStrategy() {
      // getStrategyName runs before subclass fields are initialised, so it must not depend on
      // instance state and must not return null. For example "form.local" gives subtype ".local",
      // and "openid" gives "".
      final String strategy = getStrategyName();
      final int i = strategy.indexOf(".");
      if (i != -1) {
         subType = strategy.substring(i);  // strategy subtype always begins with '.'
      }
      else {
         subType = "";  // there is no distinct subtype
      }
   }
   
   /**
    * This strategy implementation handles the request for user account discovery.  This
    * is a quick check to determine if the user may be able to be found in the service provider.
    * It does not mean for sure the user will be found, only if the user request discovery request
    * should be attempted using this strategy implementation.
    * Most strategies will not allow discovery and should return false.
    * @param request HTTP request object.
    * @return True if this strategy should be used to validate the user's use in the service provider.
    */
   public abstract boolean isDiscoveryRequest(HttpServletRequest request);
   
   /**
    * This strategy implementation will handle the response from the identity provider.
    * This is the method that will be used to determine if the strategy implementation should
    * handle the AuthN service handled by this strategy implementation.
    * @param request HTTP request object.
    * @return True if this strategy should be used to process the request from the identity provider.
    */
   public abstract boolean isIdpResponse(HttpServletRequest request);
   
   /**
    * This strategy implementation will handle the logout.
    * @param request HTTP request object
    * @return True if this strategy should be used to process the logout.
    */
   public abstract boolean isLogoutReturn(HttpServletRequest request);
   
   /**
    * Returns the current state of an authentication session.
    * @param request HTTP servlet request object
    * @return Current state of an authentication session.
    *    Returns NOT_AUTHENTICATED_MISSING if there is no authentication session established.
    *    Returns AUTHENTICATED if the session is still valid or NOT_AUTHENTICATED_LOGGED_OUT
    *    if the session has been invalidated by the identity provider.
    */
   public abstract AuthenticationStatus pingAuthenticationStatus(HttpServletRequest request);
   
   /**
    * Getter for the consumer configuration.
    * @return Configuration object.
    */
   public ConsumerConfiguration getConfiguration() {
      return config;
   }
   
   /**
    * Setter for the consumer configuration.
    * @param config Configuration object.
    */
   public void setConfiguration(ConsumerConfiguration config) {
      this.config = config;
   }
   
   /**
    * Retrieve a strategy configuration value from the consumer properties.
    * The strategy subtype will be appended to the requested property name to look
    * up the corresponding value in the strategy's configuration settings.
    * @param property Property key name (without the strategy subtype).
    * @return Property value string.
    */
   public String getConsumerProperty(String property) {
      // The subtype is appended with no fallback to the bare key. For example "login.url" with
      // subtype ".local" looks up only "login.url.local".
      return config == null ? null :
         config.getProperties().getProperty(property + getStrategySubtype());
   }
   
   /**
    * Store SSO parameters as a set of extra parameters to be retrieved and processed later.
    * This method will store the parameters in the HTTP request session so that it is available.
    * @param request HTTP request object.
    * @param parameters Parameters to store.
    * @return Returns null.
    */
   public String storeExtraParameters(HttpServletRequest request, SsoParameter[] parameters) {
      // A null array leaves any parameters stored earlier in place. The return value is always
      // null.
      if (request != null && parameters != null) {
         HttpSession session = request.getSession();
         session.setAttribute(SESSION_EXTRA_PARAMETERS, parameters);
      }
      return null;
   }
   
   /**
    * Returns the extra parameters from the HTTP request session, as
    * stored by storeExtraParameters().
    * @param request HTTP request object.
    * @return An array of extra parameters, or null if there are no extra parameters.
    * @see LoginStrategy#storeExtraParameters(HttpServletRequest, SsoParameter[])
    */
   public SsoParameter[] retrieveExtraParameters(HttpServletRequest request) {
      SsoParameter[] params = null;
      if (request != null) {
         // getSession() creates a session if none exists. The attribute must have been stored as
         // an SsoParameter array.
         HttpSession session = request.getSession();
         params = (SsoParameter[])session.getAttribute(SESSION_EXTRA_PARAMETERS);
      }
      return params;
   }
   
   /**
    * Returns the trailing portion of the strategy name, starting at the first '.'.
    * It is important to note that the subtype is not tied
    * to the implementation class name of the strategy.
    * @return Strategy name subtype.
    */
   public String getStrategySubtype() {
      return subType;
   }   

   /**
    * Returns a temporary redirect response instance. If the URI is invalid it logs 
    * the exception and returns a null object to the caller.
    * @param redirectUrl The URL where the request is to be redirected.
    * @return If successful a Response object; otherwise, null.
    */
   public static Response buildRedirect(String redirectUrl) {
      // A malformed or null URL is caught and logged, so callers must handle a null Response. The
      // response status is 307 Temporary Redirect.
      try {
         return Response.temporaryRedirect(new URI(redirectUrl)).build();
      }
      catch (Exception e) {
         logger.error(Message.format("LoginStrategy.error_invalid_uri", redirectUrl), e);
         return null;
      }
   }

   /**
    * Returns the list of available strategies based on the consumer configuration.
    * If one of the strategies is "aasp", then this method will replace it with the names
    * of all the AASP strategies, prefaced by "aasp/", retrieved
    * by the call to AaspLoginStrategy.getAvailableStrategies().
    * @param configuration Authentication consumer configuration.
    * @return A list of strings representing the configured strategies.
    */
   public static List<String> getAvailableStrategies(ConsumerConfiguration configuration) {
      List<String> result = getLocalStrategies(configuration);
      // List.remove(Object) drops only the first "aasp". The expanded names go at the end, so
      // "form, aasp, openid" becomes form, openid, followed by the "aasp/" entries. If the AASP
      // lookup fails, "aasp" simply disappears.
      if (result.contains("aasp")) {
         result.remove("aasp");
         result.addAll(getAaspStrategies(configuration));
      }
      return result;
   }

   /**
    * Returns the list of available strategies defined in the local configuration.
    * @param configuration Authentication consumer configuration.
    * @return A list of strings representing the configured strategies.
    */
   public static List<String> getLocalStrategies(ConsumerConfiguration configuration) {
      Properties properties = configuration.getProperties();
      String configProperties = (String)properties.get("authentication.strategies");
      // A missing authentication.strategies property throws NullPointerException here. Whitespace
      // around commas is dropped, so " form , openid " gives [form, openid]. An empty value gives
      // one empty name.
      String[] strategies = configProperties.trim().split("\\s*,\\s*");
   
      // Copied into an ArrayList because Arrays.asList is fixed-size and getAvailableStrategies
      // removes from the result.
      return new ArrayList<String>(Arrays.asList(strategies));
   }
   
   private static List<String> getAaspStrategies(ConsumerConfiguration configuration) {
      // A new strategy instance is created for each call, unless a test
      // instance has been set in aaspLoginStrategy_testing_only.
      List<String> result = new ArrayList<String>();
      // Any failure is logged and the names collected so far are returned, which may be an empty
      // list.
      try {
         AaspLoginStrategy aasp = aaspLoginStrategy_testing_only;
         if (aasp == null) {
            aasp = new AaspLoginStrategy();
            aasp.setConfiguration(configuration);
         }
         for (String strategy : aasp.getAvailableStrategies()) {
            result.add("aasp/" + strategy);
         }
      } catch (Exception ex) {
         logger.error(ex.getMessage(), ex);
      }
      return result;
   }
   
   /**
    * Starts the authentication process with the identity provider.
    * 
    * @param request HTTP servlet request object.
    * @param parameters SSO parameters for controlling the authentication.
    * @return Web response from the strategy implementation.
    */
   public Response authenticate(HttpServletRequest request, SsoParameter... parameters) {
      // pre-populate a default principal indicating that authentication is
      // in-progress so that in cases of error or failure, it returns a
      // helpful principal to the caller.
      final PrincipalWithClaims principal = new PrincipalWithClaims(
         AuthenticationStatus.AUTHENTICATION_IN_PROGRESS);
      // The in-progress principal is stored before authenticate_impl runs, so a failed or
      // abandoned attempt leaves AUTHENTICATION_IN_PROGRESS in the session.
      principal.setStrategy(getStrategyName());
      AuthenticationManager.setPrincipal(request, principal);
      
      // remember the requested return URL unless one is already stored
      SsoParameter requestedUrl = SsoParameter.findParameter(SsoParameter.RETURN_TO_URL, parameters);
      // The first RETURN_TO_URL seen in the session wins. Later calls never overwrite it.
      if (!AuthenticationManager.haveOriginallyRequestedUrl(request) && requestedUrl != null) {
         AuthenticationManager.setOriginallyRequestedUrl(request, requestedUrl.getValue());
      }

      return authenticate_impl(request, parameters);
   }

   public Response logout(HttpServletRequest request, SsoParameter... parameters) {
      // Read before anything else so that the redirect fallback works even when request is null.
      SsoParameter returnTo = SsoParameter.findParameter(SsoParameter.RETURN_TO_URL, parameters);
      
      if (request != null) {
         // The session principal is marked logged out with an empty claims list before logout_impl
         // runs, so the implementation sees the logged-out state.
         PrincipalWithClaims principal = AuthenticationManager.getPrincipal(request);
         if (principal != null) {
            principal.setClaims(new ArrayList<>());
            principal.setStatus(AuthenticationStatus.NOT_AUTHENTICATED_LOGGED_OUT);
            AuthenticationManager.setPrincipal(request, principal);
         }
      }
      
      // The implementation's response takes precedence. Without one, a RETURN_TO_URL parameter
      // yields a redirect, otherwise null.
      Response response = request == null ? null : logout_impl(request, parameters);
      return response != null ? response :
         returnTo == null ? null :
            buildRedirect(returnTo.getValue());
   }
   
   /** Authenticates the token of the request and notifies the listeners of the outcome. */
   public PrincipalWithClaims authenticateToken(HttpServletRequest request,
      AuthenticationListener... listeners)
   {
      // first section is retrieving the token and evaluation as prerequisite to calling impl
      boolean dispatch = true;
      // Without a session principal, no token is requested and the result is
      // NOT_AUTHENTICATED_MISSING.
      PrincipalWithClaims principal = AuthenticationManager.getPrincipal(request);
      if (principal == null) {
         dispatch = false;
         principal = new PrincipalWithClaims(
            AuthenticationStatus.NOT_AUTHENTICATED_MISSING);
      }
      
      String token = "<missing>";
      if (dispatch) {
         try {
            // When getToken throws, token keeps the value "<missing>" for the listeners.
            token = getToken(request);
            if (token == null) {
               throw new SsoException(400, Message.format("Aasp.error_params",
                  "no token available"));
            }
         }
         catch (SsoException ex) {
            // The SsoException is consumed here, so its status is not passed on. The result is a
            // fresh principal with no strategy, and the session principal is untouched.
            dispatch = false;
            principal = new PrincipalWithClaims(
               AuthenticationStatus.NOT_AUTHENTICATED_CREDENTIALS);
         }
      }
      
      // second section notifies the listeners before the token is authenticated
      if (listeners != null) {
         // Listeners see the principal before authentication. For a dispatched request this is the
         // session object itself.
         for (AuthenticationListener listener : listeners) {
            if (listener != null) {
               listener.beforeAuthenticateToken(request, token, principal);
            }
         }
      }

      if (dispatch) {
         // The implementation's principal replaces the one the listeners saw. This method does not
         // store the result in the session.
         principal = authenticateToken_impl(request, token);
      }

      // third section is calling the corresponding (AuthenticationStatus specific)
      // method on listeners
      if (listeners != null) {
         for (AuthenticationListener listener : listeners) {
            if (listener != null) {
               // equals is called on the constant, so a null status is reported as a failure.
               if (AuthenticationStatus.AUTHENTICATED.equals(principal.getStatus())) {
                  listener.onAuthenticationSuccess(request, principal);
               }
               else {
                  listener.onAuthenticationFailure(request, principal.getStatus());
               }
            }
         }
      }
      if (principal != null) {
         // The strategy name is set after the listeners run, so they do not see it on a principal
         // built in this method.
         principal.setStrategy(getStrategyName());
      }
      return principal;
   }
   
   /** Retrieve current Authentication principal from a servlet request. */
   public abstract PrincipalWithClaims authenticateToken_impl(HttpServletRequest request,
      String token);
   
   /** Retrieve current Authentication token from a servlet request. */
   public abstract String getToken(HttpServletRequest request) throws SsoException;
   
   /** Retrieve the AASP ticket from the session. */
   public String getTokenFromSession(HttpServletRequest request) {
      // Only a subclass that overrides this supports it. The base class always throws.
      throw new IllegalStateException("This method only applicable to the AASP Login Strategy");
   }
   
   /** Perform logout operation. */
   public abstract Response logout_impl(HttpServletRequest request, SsoParameter... parameters);
    
}
