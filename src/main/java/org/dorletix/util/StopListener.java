/*
 * Empty interface with no methods; WsClient keeps a field of this type.
 */
package org.dorletix.util;

public interface StopListener{
}
