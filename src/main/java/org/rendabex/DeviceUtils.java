package org.rendabex;

import java.util.ArrayList;

public final class DeviceUtils
{
	/**
	 * Linear scan that returns the first match, or -1 when the id is absent. Items must be Device.
	 */
	public static int indexOfDeviceId( final ArrayList devices, final long deviceId )
	{
        for ( int i = 0; i < devices.size(); ++i )
        {
            if ( ( (Device)devices.get( i ) ).id == deviceId )
            {
                return i;
            }
        }
        return -1;
    }
	
    /**
     * An out-of-range i throws.
     */
    public static long deviceIdAt( final ArrayList devices, final int i )
    {
        return ( (Device)devices.get( i ) ).id;
    }
}
