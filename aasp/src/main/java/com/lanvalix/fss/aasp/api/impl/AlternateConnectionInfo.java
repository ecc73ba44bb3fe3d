/*
 * Captures three connection overrides from system properties when constructed and reports whether
 * any were given. The port becomes -1 when its property is absent or not a valid integer, because
 * Integer.getInteger returns null in both cases. The SSL mode is matched case-insensitively
 * against SSLMode names, so "easy" selects EASY and an unmatched value leaves it null. The setters
 * change only this snapshot, not the properties.
 */
package com.lanvalix.fss.aasp.api.impl;

import com.lanvalix.fsc.ws.ssl.SSLMode;

public class AlternateConnectionInfo
{
	private String  alternateHost;
	private int     alternatePort;
	private SSLMode alternateSSLMode;
	
	public AlternateConnectionInfo()
	{
		this.alternateHost = System.getProperty(AaspClientFactory.ALTERNATE_HOST); 		
		Integer port = Integer.getInteger(AaspClientFactory.ALTERNATE_PORT);
		this.alternatePort = (port == null) ? -1 : port.intValue();
		
		String sslModeAsString = System.getProperty(AaspClientFactory.ALTERNATE_SSLMODE);
		if ( sslModeAsString != null )
		{
			for(SSLMode s : SSLMode.values())
			{
				if ( s.name().equalsIgnoreCase(sslModeAsString) )
				{
					this.alternateSSLMode = s;
					break;
				}
			}
		}
	}

	/**
	 * A port property explicitly set to -1 counts as absent here.
	 */
	public boolean haveAny()
	{
		return ( (alternateHost != null ) ||
				 (alternatePort != -1) ||
				 (alternateSSLMode != null) );
	}
	
	public String getAlternateHost()
	{
		return alternateHost;
	}

	public void setAlternateHost(String alternateHost)
	{
		this.alternateHost = alternateHost;
	}

	public int getAlternatePort()
	{
		return alternatePort;
	}

	public void setAlternatePort(int alternatePort)
	{
		this.alternatePort = alternatePort;
	}

	public SSLMode getAlternateSSLMode()
	{
		return alternateSSLMode;
	}

	public void setAlternateSSLMode(SSLMode alternateSSLMode)
	{
		this.alternateSSLMode = alternateSSLMode;
	}

}
