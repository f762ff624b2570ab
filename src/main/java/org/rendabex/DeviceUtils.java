package org.rendabex;

import java.util.ArrayList;

public final class DeviceUtils
{
	/**
	 * Linear scan that returns the first match, or -1 when the bytes are absent. Items must be Device.
	 */
	public static int indexOfBytes( final ArrayList devices, final long bytes )
	{
        for ( int i = 0; i < devices.size(); ++i )
        {
            if ( ( (Device)devices.get( i ) ).bytes == bytes )
            {
                return i;
            }
        }
        return -1;
    }
	
    /**
     * An out-of-range i throws.
     */
    public static long bytesAt( final ArrayList devices, final int i )
    {
        return ( (Device)devices.get( i ) ).bytes;
    }
}
