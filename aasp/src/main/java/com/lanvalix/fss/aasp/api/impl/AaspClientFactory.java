/*
 * Hands out client proxies for five service interfaces, all under the "aasp" client-configuration
 * scope. Each getter first builds an AlternateConnectionInfo from system properties. If any
 * override is present, it asks ClientFactory for an interface aimed at that host, port and SSL
 * mode and returns it without caching it. Otherwise it lazily creates one shared instance per
 * interface inside a lock on syncToken. configure() writes timeout and failure settings into the
 * scope's configuration, reset() destroys that configuration and clears every cached instance, and
 * the setMock methods swap a cached instance and return the previous one.
 */
package com.lanvalix.fss.aasp.api.impl;

import com.lanvalix.fsc.ws.client.ClientConfiguration;
import com.lanvalix.fsc.ws.client.ClientFactory;
import com.lanvalix.fsc.ws.ssl.SSLMode;
import com.lanvalix.fss.aasp.api.ApplicationServiceInterface;
import com.lanvalix.fss.aasp.api.Lti1ServiceInterface;
import com.lanvalix.fss.aasp.api.Oauth2ServiceInterface;
import com.lanvalix.fss.aasp.api.PickerServiceInterface;
import com.lanvalix.fss.aasp.api.RosteringServiceInterface;

import java.io.Serializable;

public class AaspClientFactory
{

    /**
     * Scope key passed to every ClientFactory call here; reset() destroys the configuration stored
     * under this key.
     */
    public final static String      SCOPE                       = "aasp";
    public final static String      ROOT_PATH                   = "/aasp/service";
    /**
     * System property names read by AlternateConnectionInfo; setting any one of them makes the
     * getters skip the cached instances.
     */
    public final static String      ALTERNATE_HOST              = "aasp.clientconfig.alternate.host";
    public final static String      ALTERNATE_PORT              = "aasp.clientconfig.alternate.port";
    public final static String      ALTERNATE_SSLMODE           = "aasp.clientconfig.alternate.sslmode";
    /**
     * Mutable, and read in configure(), so a new value reaches the scope configuration at the next
     * configure() call. Defaults are three consecutive failures, a 300000 ms (five minute)
     * cool-down, and 5000 ms connect and read timeouts.
     */
    public static int               SERVER_ERROR_CONSECUTIVE_ERRORS = 3;
    public static int               SERVER_ERROR_COOLDOWN_MILLIS    = 300000;
    public static int               SERVER_RESPONSE_TIMEOUT_MILLIS  = 5000;
    public static int               SERVER_RESPONSE_CONNECT_MILLIS  = 5000;
    /**
     * Lazily built cached instances, one per interface; null means not yet built or cleared by
     * reset().
     */
    private static Lti1ServiceInterface    lti1Interface        = null;
    private static Oauth2ServiceInterface  oauth2Interface      = null;
    private static ApplicationServiceInterface appInterface      = null;
    private static PickerServiceInterface  pickerInterface      = null;
    private static RosteringServiceInterface  rosterInterface      = null;
    /**
     * Lock guarding the check-and-create steps in the getters and the clearing in reset().
     */
    private static final Object     syncToken = new Serializable() 
    {
		private static final long serialVersionUID = 1L;            
    };

    /**
     * Applies this class's connection policy to the scope's shared configuration: no reference ID
     * required, SSLMode.EASY, and the failure-count, cool-down and timeout values from the static
     * fields above.
     */
    public static void configure()
    {
        ClientConfiguration config = ClientFactory.getConfiguration(SCOPE);
        config.setRefIDRequired(false);
        config.setSSLMode(SSLMode.EASY);

        config.setCommunicationFailed_ConsecutiveErrors(SERVER_ERROR_CONSECUTIVE_ERRORS);
        config.setCommunicationConnectTimeoutMillis(SERVER_RESPONSE_CONNECT_MILLIS);
        config.setCommunicationReadTimeoutMillis(SERVER_RESPONSE_TIMEOUT_MILLIS);
        config.setCommunicationFailed_CoolDownPeriodMillis(SERVER_ERROR_COOLDOWN_MILLIS);
    }

    /**
     * Runs under the same lock as the getters' check-and-create steps, so a getter cannot store a
     * new instance while the fields are being cleared. The next getter call without overrides
     * creates a fresh instance.
     */
    public static void reset()
    {
        synchronized (syncToken)
        {
	        ClientConfiguration.destroyInstance(SCOPE);
	        appInterface = null;
	        lti1Interface = null;
	        oauth2Interface = null;
	        pickerInterface = null;
	        rosterInterface = null;
        }
    }

    /**
     * Override properties are reread on every call, so setting or clearing them at run time
     * switches between the two paths at the next call.
     */
    public static ApplicationServiceInterface getApplicationService()
    {
    	AlternateConnectionInfo aci = new AlternateConnectionInfo();

    	if ( aci.haveAny() )
    	{
            // Absent overrides go through as a null host, port -1 or a null SSL mode. For example,
            // with only aasp.clientconfig.alternate.port=8443 set, this call receives host null,
            // port 8443 and SSL mode null.
            return ClientFactory.getInterface(SCOPE,
                                              ApplicationServiceInterface.class, 
                                              aci.getAlternateHost(), 
                                              aci.getAlternatePort(), 
                                              null,
                                              aci.getAlternateSSLMode());
    	}
    	else
    	{
    		// Checking and creating under the lock means that threads racing on first use store
    		// only one instance.
    		synchronized (syncToken)
    		{
		        if (appInterface == null)
		        {
		            appInterface = ClientFactory.getInterface(SCOPE,
                                                                                            ApplicationServiceInterface.class);
		        }
    		}
	        // Read after leaving the lock; returns whatever is cached, including a mock installed
	        // by setMockApplicationInterface.
	        return appInterface;
    	}
        
    }

    /**
     * Same override-or-cached pattern as getApplicationService, cached in lti1Interface.
     */
    public static Lti1ServiceInterface getLti1Service()
    {
    	AlternateConnectionInfo aci = new AlternateConnectionInfo();

    	if ( aci.haveAny() )
    	{
            return ClientFactory.getInterface(SCOPE,
            								  Lti1ServiceInterface.class, 
                                              aci.getAlternateHost(), 
                                              aci.getAlternatePort(), 
                                              null,
                                              aci.getAlternateSSLMode());
    	}
    	else
    	{
    		synchronized (syncToken)
    		{
		        if (lti1Interface == null)
		        {
		        	lti1Interface = ClientFactory.getInterface(SCOPE,
		        			                                                          Lti1ServiceInterface.class);
		        }
    		}

	        return lti1Interface;
    	}
    }

    /**
     * Same override-or-cached pattern, cached in oauth2Interface.
     */
    public static Oauth2ServiceInterface getOAuth2Service()
    {
    	AlternateConnectionInfo aci = new AlternateConnectionInfo();

    	if ( aci.haveAny() )
    	{
            return ClientFactory.getInterface(SCOPE,
            								  Oauth2ServiceInterface.class, 
                                              aci.getAlternateHost(), 
                                              aci.getAlternatePort(), 
                                              null,
                                              aci.getAlternateSSLMode());
    	}
    	else
    	{
    		synchronized (syncToken)
    		{
		        if (oauth2Interface == null)
		        {
		        	oauth2Interface = ClientFactory.getInterface(SCOPE,
		        			                                                              Oauth2ServiceInterface.class);
		        }
    		}

	        return oauth2Interface;
    	}
    }

    /**
     * Same override-or-cached pattern, cached in pickerInterface.
     */
    public static PickerServiceInterface getPickerService()
    {
    	AlternateConnectionInfo aci = new AlternateConnectionInfo();

    	if ( aci.haveAny() )
    	{
            return ClientFactory.getInterface(SCOPE,
                                              PickerServiceInterface.class, 
                                              aci.getAlternateHost(), 
                                              aci.getAlternatePort(), 
                                              null,
                                              aci.getAlternateSSLMode());
    	}
    	else
    	{
    		synchronized (syncToken)
    		{
		        if (pickerInterface == null)
		        {
		            pickerInterface = ClientFactory.getInterface(SCOPE,
                                                                                          PickerServiceInterface.class);
		        }
    		}
	        return pickerInterface;
    	}
        
    }

    /**
     * Same override-or-cached pattern, cached in rosterInterface.
     */
    public static RosteringServiceInterface getRosterService()
    {
    	AlternateConnectionInfo aci = new AlternateConnectionInfo();

    	if ( aci.haveAny() )
    	{
            return ClientFactory.getInterface(SCOPE,
                                              RosteringServiceInterface.class, 
                                              aci.getAlternateHost(), 
                                              aci.getAlternatePort(), 
                                              null,
                                              aci.getAlternateSSLMode());
    	}
    	else
    	{
    		synchronized (syncToken)
    		{
		        if (rosterInterface == null)
		        {
		            rosterInterface = ClientFactory.getInterface(SCOPE,
                                                                                          RosteringServiceInterface.class);
		        }
    		}
	        return rosterInterface;
    	}
        
    }

    /**
     * Replaces the cached instance and returns the one it displaces, possibly null, so a test can
     * put it back afterwards. The swap is not made under syncToken. It only affects the
     * no-override path: when any alternate property is set, the getter ignores the mock.
     */
    public static ApplicationServiceInterface setMockApplicationInterface(ApplicationServiceInterface mock)
    {
    	ApplicationServiceInterface current = appInterface;
    	
		appInterface = mock;
		
		return current;
    }

    public static Lti1ServiceInterface setMockLti1Interface(Lti1ServiceInterface mock)
    {
		Lti1ServiceInterface current = lti1Interface;
		
    	lti1Interface = mock;
		
		return current;
    }

    public static Oauth2ServiceInterface setMockOAuth2Interface(Oauth2ServiceInterface mock)
    {
		Oauth2ServiceInterface current = oauth2Interface;
    	
		oauth2Interface = mock;
		
		return current;
    }

    public static PickerServiceInterface setMockPickerInterface(PickerServiceInterface mock)
    {
		PickerServiceInterface current = pickerInterface;
    	
		pickerInterface = mock;
		
		return current;
    }

    /**
     * This overload takes a RosteringServiceInterface, so the argument type selects it over the
     * picker setter of the same name, and it replaces rosterInterface.
     */
    public static RosteringServiceInterface setMockPickerInterface(RosteringServiceInterface mock)
    {
		RosteringServiceInterface current = rosterInterface;
    	
		rosterInterface = mock;
		
		return current;
    }
}
