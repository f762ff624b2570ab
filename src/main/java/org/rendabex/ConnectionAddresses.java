/*
 * A single process-wide holder of two address strings. getInstance is synchronized, so concurrent
 * first calls create only one instance; the setters are plain field writes.
 */
package org.rendabex;

/**
 * The gateway and local addresses of the current customer connection, filled by ConnectionManager.
 */
public final class ConnectionAddresses
{
	private static ConnectionAddresses instance = null;
	
	private String gatewayAddress;
	private String localAddress;
	
	public static synchronized ConnectionAddresses getInstance()
	{
		if ( instance == null )
		{
			instance = new ConnectionAddresses();
		}
		return instance;
	}
	
	public final void setGatewayAddress( final String address )
	{
		this.gatewayAddress = address;
	}
	
	public final void setLocalAddress( final String address )
	{
		this.localAddress = address;
	}
}
