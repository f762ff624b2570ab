/*
 * Turns telephony callbacks into ConnectivityMonitor state: service-state changes set
 * networkConnected, signal-strength changes set signalOk, and each change is followed by
 * notifyStateChanged on the owner.
 */
package org.rendabex.monitor;

import android.telephony.PhoneStateListener;
import android.telephony.ServiceState;
import android.telephony.SignalStrength;

final class PhoneSignalListener extends PhoneStateListener {
	final ConnectivityMonitor owner;
	
	PhoneSignalListener(ConnectivityMonitor owner) {
		super();
		this.owner = owner;
	}
	
	@Override
	public final void onServiceStateChanged(ServiceState serviceState) {
		boolean roaming = serviceState.getRoaming();
		// Roaming counts as not connected. Every service-state callback posts a state message,
		// even when networkConnected keeps its value.
		if ((serviceState.getState() == ServiceState.STATE_IN_SERVICE) && (!roaming)) {
			owner.networkConnected = true;
			owner.notifyStateChanged();
		}
		else {
			owner.networkConnected = false;	
			owner.notifyStateChanged();
		}
		super.onServiceStateChanged(serviceState);
	}
	
	@Override
	public final void onSignalStrengthsChanged(SignalStrength signalStrength) {
		if (signalStrength.isGsm()) {
			// gsm signal, weak.
			int value = signalStrength.getGsmSignalStrength();
			
			// On GSM, a message is posted only when the value crosses 15. A reading of 14 while
			// signalOk is true posts once, a second 14 posts nothing, and 15 posts again.
			if (value < 15 && owner.signalOk) {
				owner.signalOk = false;
				owner.notifyStateChanged();
			}
			else if (value >= 15 && !owner.signalOk) {
				owner.signalOk = true;
				owner.notifyStateChanged();
			}
		}
		else {
			// cdma, evdo
			int value = signalStrength.getEvdoSnr();
			
			// Non-GSM signals use the EVDO SNR with threshold 4, under the same rule of posting
			// only on a crossing.
			if (value >= 4 && !owner.signalOk) {
				owner.signalOk = true;
				owner.notifyStateChanged(); 
			}
			else if (value < 4 && owner.signalOk) {
				owner.signalOk = false;
				owner.notifyStateChanged();
			}
		}

		super.onSignalStrengthsChanged(signalStrength);		
	}
}
