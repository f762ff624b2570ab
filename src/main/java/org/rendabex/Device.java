package org.rendabex;

/**
 * Name plus numeric id. DeviceUtils matches devices by id alone.
 */
public final class Device
{
	final DeviceUtils owner;
    long id;
    String name;
    
    public Device( final DeviceUtils owner, final String name, final long id )
    {
    	this.owner = owner;
        this.name = name;
        this.id = id;
    }
}
