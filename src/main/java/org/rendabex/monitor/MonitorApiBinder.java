/*
 * Serves each remote call on the service side by forwarding it to the MonitorService it was built
 * with, reading or changing that service's fields directly. Mode changes are not applied here but
 * go through the service's message queue.
 */
package org.rendabex.monitor;

import android.os.Message;

final class MonitorApiBinder extends MonitorApiStub {
	final MonitorService service;
	MonitorApiBinder(MonitorService service) {
		this.service = service;
	}

	@Override
	public final int getHealth() {
		return (service.isHealthy() ? 1 : 2);
	}

	@Override
	public final void setBatteryMinimum(int minimum) {
		service.batteryMonitor.setThreshold(minimum);
	}

	@Override
	public final void registerListener(MonitorListener listener) {
		// The contains check keeps one entry per listener, so a second registration of an equal
		// listener is ignored.
		if (!service.listeners.contains(listener)) {
			service.listeners.add(listener);
		}
	}

	@Override
	public final void unregisterListener(MonitorListener listener) {
		if (service.listeners.contains(listener)) {
			service.listeners.remove(listener);
		}
	}

	@Override
	public final int getRole() {
		// Ordinal follows MonitorRole order: PROVIDER is 0, CUSTOMER 1, IDLE 2.
		return service.mode.ordinal();
	}

	@Override
	public final String getMacAddress() {
		return service.engine.getMacAddress();
	}

	@Override
	public final void startProvider() {
		// Provider, customer and stop requests are queued as messages 30, 31 and 32. The call
		// returns before the message is handled.
		Message msg = service.newMessage();
		msg.what = 30;
		msg.sendToTarget();
	}

	@Override
	public final void startCustomer() {
		Message msg = service.newMessage();
		msg.what = 31;
		msg.sendToTarget();
	}

	@Override
	public final void stopSharing() {
		Message msg = service.newMessage();
		msg.what = 32;
		msg.sendToTarget();
	}

	@Override
	public final String getDevices() {
		return service.getDevicesJson();
	}

	@Override
	public final boolean stopMonitors() {
		// Returns true whatever onServiceStop does, unless it throws.
		service.onServiceStop();
		return true;
	}
}
