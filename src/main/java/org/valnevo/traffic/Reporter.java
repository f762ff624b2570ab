/*
 * Declares posting of single key-value pairs or whole maps, plus a flush call.
 */
package org.valnevo.traffic;

import java.util.HashMap;

public interface Reporter{
	public void postPair(String key, String value);
	public void postMap(HashMap data);
	public void flush();
}
