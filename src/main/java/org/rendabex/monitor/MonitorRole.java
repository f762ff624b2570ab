/*
 * Service modes; getRole sends their ordinals, so their order is part of the remote contract.
 */
package org.rendabex.monitor;

public enum MonitorRole {
	PROVIDER, CUSTOMER, IDLE
}
