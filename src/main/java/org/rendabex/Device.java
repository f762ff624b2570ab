package org.rendabex;

/**
 * Name plus a number of bytes. DeviceUtils matches devices by bytes alone.
 */
public final class Device
{
	final DeviceUtils owner;
    long bytes;
    String name;
    
    public Device( final DeviceUtils owner, final String name, final long bytes )
    {
    	this.owner = owner;
        this.name = name;
        this.bytes = bytes;
    }
}
