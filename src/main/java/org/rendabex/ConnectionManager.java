/*
 * Runs this device's Wi-Fi sharing in one of three roles: provider runs a hotspot with a fixed
 * SSID and password through WifiApManager, customer joins that network through WifiConnector, and
 * idle does neither. startProvider, startCustomer and stopSharing set the role and start the radio
 * work. The results arrive later through the listener callbacks, which reach this object because
 * the constructor registers it on both helpers. The callbacks store the start time, provider
 * identity, client keys and byte counts in shared fields. They report to MonitorService with
 * messages from its newMessage, and when a session ends they attach a summary Bundle built from
 * whatever earlier callbacks left in those fields.
 */
package org.rendabex;

import android.content.Context;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Message;
import android.util.Log;

import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.HashMap;
import java.util.Iterator;

import org.rendabex.monitor.MonitorRole;
import org.rendabex.monitor.MonitorService;
import org.dorletix.tether.TetherDataListener;
import org.dorletix.tether.TetherStateListener;
import org.dorletix.tether.WifiApManager;
import org.dorletix.wifi.ConnectionInfo;
import org.dorletix.wifi.WifiConnectionListener;
import org.dorletix.wifi.WifiConnector;
import org.dorletix.wifi.WifiDataListener;

public final class ConnectionManager implements TetherDataListener, TetherStateListener, WifiConnectionListener, WifiDataListener
{
	/**
	 * Same object as context, kept as MonitorService for its newMessage and notify methods.
	 */
	private MonitorService service;
	
	private Context context;
	private WifiApManager apManager;
	private WifiConnector wifiConnector;
	private MonitorRole role;
	/**
	 * Set only by onConnectionEstablished, so it is null until a connection has come up.
	 */
	private InetAddress gatewayAddress;
	
	/**
	 * Keys of the last onClientsChanged map, sent as the customer list when tethering stops.
	 */
	private String[] customers;
	/**
	 * The hotspot BSSID while tethering, the joined network's BSSID as customer, or the AP MAC
	 * from stopSharing if it was still unset.
	 */
	private String providerName;
	private HashMap devices;
	
	/**
	 * Each onTetherDataTotal report replaces this value rather than adding to it.
	 */
	private long providedBytes;
	private long consumedBytes;
	/**
	 * Set when tethering is enabled or a connection is established, and 0 if neither has happened;
	 * durations are measured from it.
	 */
	private long startTime;
	
	
	public ConnectionManager( MonitorService service )
	{
		this.context = service;
		this.service = service;
		this.apManager = new WifiApManager( this.context );
		this.apManager.setStateListener( this );
		this.apManager.setDataListener( this );
		this.wifiConnector = new WifiConnector( this.context );
		// The connector gets the same SSID and password that startProvider gives the hotspot, so a
		// customer looks for the network a provider creates.
		this.wifiConnector.setSsid( "Rendabex" );
		this.wifiConnector.setPassword( "1234567890" );
		this.wifiConnector.setConnectionListener( this );
		this.wifiConnector.setDataListener( this );
		this.role = MonitorRole.IDLE;
		this.gatewayAddress = null;
	}
	
	/**
	 * Sets the role, then restarts any running hotspot so the fixed credentials apply;
	 * onTetherEnabled confirms the result.
	 */
	protected final void startProvider()
	{
		this.role = MonitorRole.PROVIDER;
		
		if ( this.apManager.getWifiApState() == WifiManager.WIFI_AP_STATE_ENABLED )
		{
			this.apManager.getApSsid();
			this.apManager.disableAp();
		}
		
		this.apManager.enableAp( "Rendabex", "1234567890" );
	}
	
	/**
	 * Progress after connect() arrives through onNetworkAvailable and onConnectionEstablished.
	 */
	protected final void startCustomer()
	{
		if ( this.apManager.getWifiApState() == WifiManager.WIFI_AP_STATE_ENABLED )
		{
			this.apManager.disableAp();
		}
		
		this.role = MonitorRole.CUSTOMER;
		this.wifiConnector.setConnectionListener( this );
		this.wifiConnector.connect();
	}
	
	/**
	 * The hotspot check comes first, so an enabled AP is shut down even in the CUSTOMER role, and
	 * the network is then not forgotten. The summary comes later from onTetherDisabled or
	 * onNetworkForgotten, while the role turns IDLE at once.
	 */
	protected final void stopSharing()
	{
		if ( this.apManager.getWifiApState() == WifiManager.WIFI_AP_STATE_ENABLED )
		{
			if ( this.providerName == null ) 
			{
				this.providerName = this.apManager.getApMacAddress();
			}
			
			this.apManager.disableAp();
		}
		else if ( this.role == MonitorRole.CUSTOMER )
		{
			this.wifiConnector.forgetNetwork();
		}
		
		this.role = MonitorRole.IDLE;
	}
	
	@Override
	public final void onTetherEnabled( final String ssid, final String password )
	{
		// A hotspot with any other SSID or password is ignored, so it sets no start time and sends
		// no message 22.
		if ( ssid.equals( "Rendabex" ) && password.equals( "1234567890" ) )
		{
			this.startTime = System.currentTimeMillis();
			this.providerName = this.apManager.getApBssid();
			final Message msg = this.service.newMessage();
			msg.what = 22;
			msg.sendToTarget();
		}
	}
	
	@Override
	public final void onClientsChanged( final HashMap devices )
	{
		this.devices = devices;
		this.service.notifyWifiData( devices );
		// The loop stops at whichever ends first, the iterator or size; an empty map gives a
		// zero-length array.
		int size = devices.keySet().size();
		this.customers = new String[size];
		Iterator iterator = devices.keySet().iterator();
		for ( int i = 0; iterator.hasNext() && i < size; i++ )
		{
			this.customers[i] = (String)iterator.next();
		}
	}
	
	@Override
	public final void onTetherDisabled()
	{
		final Message msg = this.service.newMessage();
		msg.what = 23;
		
		final Bundle data = new Bundle();
		data.putLong( "used-data", this.providedBytes );
		data.putLong( "started", this.startTime );
		// If no enable event set startTime, it is 0 and this duration equals the current epoch
		// time in milliseconds.
		long duration = System.currentTimeMillis() - this.startTime;
		data.putLong( "duration", duration );
		data.putString( "provider", this.providerName );
		// This is null if no client change was reported, and it is not cleared here, so it keeps
		// the last list.
		data.putStringArray( "customers", this.customers );
		msg.setData( data );
		msg.sendToTarget();
		this.devices = null;
	}
	
	@Override
	public final void onNetworkUnavailable()
	{
		final Message msg = this.service.newMessage();
		msg.what = 61;
		msg.sendToTarget();
	}
	
    @Override
    public final void onTetherDataTotal( long usedWifiBytes, long usedOtherBytes )
    {
        providedBytes =usedWifiBytes+usedOtherBytes;
    }

    @Override
    public final void onTetherDataUpdate( long usedWifiBytes, long usedOtherBytes )
    {
    	service.notifyRendabexUsage(usedWifiBytes, usedOtherBytes);
    }

    /**
     * Update and total reports both overwrite consumedBytes, which onNetworkForgotten sends, so
     * whichever report came last wins.
     */
    @Override
    public final void onWifiDataUpdate( long usedWifiBytes, long usedOtherBytes )
    {
    	service.notifyWifiUsage(usedWifiBytes, usedOtherBytes);
        consumedBytes = usedWifiBytes+usedOtherBytes;
    }
    
    @Override
    public final void onWifiDataTotal( long usedWifiBytes, long usedOtherBytes )
    {
    	service.notifyWifiUsage(usedWifiBytes, usedOtherBytes);
        consumedBytes = usedWifiBytes+usedOtherBytes;
    }
	
    @Override
    public final void onConnectionEstablished( final ConnectionInfo wifiInfo )
    {
        // These are set before the SSID check, so any established connection changes them, not
        // only the shared network.
        this.startTime = System.currentTimeMillis();
        this.providerName = wifiInfo.wifiInfo.getBSSID();
        
	    try
		{
	    	int address = wifiInfo.dhcpInfo.gateway;
		    byte[] ip = new byte[4];
		    // DhcpInfo holds the address low byte first, and shifts of 0, 8, 16 and 24 take the
		    // bytes in that order, so 0x0100A8C0 becomes 192.168.0.1.
		    for (int i = 0; i < 4; i++)
		    { 
		    	ip[i] = (byte)(address >> (i * 8) & 0xFF);
		    }
		    
			this.gatewayAddress = Inet4Address.getByAddress(ip);
		}
		catch (UnknownHostException e)
		{
			Log.e("Rendabex:Connections", "error converting gateway ip to InetAddress");
			e.printStackTrace();
		}
	    
        // Message 24 goes out for the fixed SSID whatever the role.
        if ( "Rendabex".equals( WifiConnector.unquote( wifiInfo.wifiInfo.getSSID() ) ) )
        {
            Message msg = this.service.newMessage();
            msg.what = 24;
            msg.sendToTarget();
                
            // Only a customer publishes the gateway and its own LAN address, as dotted strings, to
            // ConnectionAddresses.
            if ( this.role == MonitorRole.CUSTOMER )
        	{
            	try
        	    {
        			int address = wifiInfo.dhcpInfo.gateway;
        			int lanIp = wifiInfo.dhcpInfo.ipAddress;
        			// four bytes, the low byte first as for gatewayAddress above
        			byte[] gateway = ByteBuffer.allocate( 4 ).order( ByteOrder.LITTLE_ENDIAN ).putInt( address ).array();
        			byte[] lanAddress = ByteBuffer.allocate( 4 ).order( ByteOrder.LITTLE_ENDIAN ).putInt( lanIp ).array();
        			// This local variable shadows the field, which was already set above.
        			InetAddress gatewayAddress = InetAddress.getByAddress( gateway );
        			InetAddress localAddress = InetAddress.getByAddress( lanAddress );
            		ConnectionAddresses.getInstance().setGatewayAddress( gatewayAddress.getHostAddress() );
            		ConnectionAddresses.getInstance().setLocalAddress( localAddress.getHostAddress() );
        	    }
        	    catch (UnknownHostException e)
        	    {
        	    	Log.e("Rendabex:Connections", "error setting addresses after connection established callback");
        			e.printStackTrace();
        	    }
        	}
        }
    }
    
    @Override
    public final void onNetworkAvailable( WifiConnector connector )
    {
        if ( connector.getSsid().equals( "Rendabex" ) )
        {
            final Message msg = this.service.newMessage();
            msg.what = 60;
            msg.sendToTarget();
        }
    }

    @Override
    public final void onNetworkForgotten( final boolean success )
    {
        // A failed forget sends nothing, so no consumed summary is reported for that session.
        if ( success )
        {
            final Message msg = this.service.newMessage();
            msg.what = 25;
            final Bundle bundle = new Bundle();
            bundle.putLong( "used-data", this.consumedBytes );
            bundle.putLong( "started", this.startTime );
            final long duration = System.currentTimeMillis() - this.startTime;
            bundle.putLong( "duration", duration );
            bundle.putString( "provider", this.providerName );
            bundle.putString( "customer", this.wifiConnector.getDeviceName() );
            msg.setData( bundle );
            msg.sendToTarget();
        }
    }
    
    public final String getLocalMacAddress()
    {
        return this.wifiConnector.getConnectionInfo().wifiInfo.getMacAddress();
    }
    
    public final InetAddress getGatewayAddress()
    {
    	return this.gatewayAddress;
    }
    
    /**
     * True only when the AP is on and uses the fixed SSID; a hotspot with any other name gives
     * false.
     */
    public final boolean isTethering()
    {
        return this.apManager.getWifiApState() == WifiManager.WIFI_AP_STATE_ENABLED && this.apManager.getApSsid().equals( "Rendabex" );
    }
    
    public final String getProviderName()
    {
        return this.providerName;
    }
    
    public final String getCustomerName()
    {
        return this.wifiConnector.getDeviceName();
    }
}
