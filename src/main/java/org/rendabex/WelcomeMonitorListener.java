/*
 * Receives monitor callbacks for the welcome screen and reflects them there. Mode changes go to
 * showMode, and customer devices are kept in the screen's device list with no duplicate MACs.
 * Usage and client texts are posted to the UI thread through small runnables.
 */
package org.rendabex;

import java.util.Iterator;

import org.rendabex.monitor.DeviceInfo;
import org.rendabex.monitor.MonitorListenerStub;
import org.rendabex.monitor.MonitorRole;

final class WelcomeMonitorListener extends MonitorListenerStub {
    final WelcomeScreen screen;

    WelcomeMonitorListener(WelcomeScreen screen) {
        super();
        this.screen = screen;
    }

    @Override
    public final void onProviderMode() {
        // onProviderMode sets PROVIDER, onCustomerMode sets CUSTOMER, and onIdleMode sets IDLE.
        this.screen.mode = MonitorRole.PROVIDER;
        this.screen.showMode(this.screen.mode);
    }

    @Override
    public final void onRendabexUsage(long upload, long download) {
        String unit;
        String value;
        // The unit is chosen from upload plus download, but only upload is shown: upload 1234567
        // gives "1.234 MB", upload 2500 gives "2.500 KB", and upload 5000 with download 2000000
        // gives "0.005 MB".
        if (upload + download > 1000000) {
            value = String.format("%d.%03d", upload / 1000000, upload % 1000000 / 1000);
            unit = "MB";
        } else {
            value = String.format("%d.%03d", upload / 1000, upload % 1000);
            unit = "KB";
        }
        final String text = String.format("Data Shared:   %s %s", value, unit);
        // The shared-data text is posted only while at least one customer device is listed.
        if (this.screen.devices.size() != 0) {
            this.screen.runOnUiThread(new SetTextRunnable(this, text));
        }
    }

    @Override
    public final void onHotspotClients(String clients) {
        final String text = WelcomeScreen.formatClients(clients);
        this.screen.runOnUiThread(new ConnectionStatusSetter(this, text));
    }

    @Override
    public final void onDeviceAdded(String id, String ip) {
        DeviceInfo updated = new DeviceInfo();
        updated.mac = id;
        updated.ip = ip;
        // A device whose MAC is already listed is ignored, even with a new IP, and the screen is
        // refreshed only when a device is added.
        boolean findIt = false;
        Iterator iterator = this.screen.devices.iterator();
        while (iterator.hasNext()) {
            if (((DeviceInfo) iterator.next()).mac.equals(updated.mac)) {
                findIt = true;
                break;
            }
        }
        if (!findIt) {
            this.screen.devices.add(updated);
            WelcomeScreen.refreshScreen(this.screen);
        }
    }

    @Override
    public final void onCustomerMode() {
        this.screen.mode = MonitorRole.CUSTOMER;
        this.screen.showMode(this.screen.mode);
    }

    @Override
    public final void onDeviceRemoved(String id, String ip) {
        DeviceInfo info = new DeviceInfo();
        info.mac = id;
        info.ip = ip;
        boolean findIt = false;
        Iterator iterator = this.screen.devices.iterator();
        while (iterator.hasNext()) {
            DeviceInfo device = (DeviceInfo) iterator.next();
            if (device.mac.equals(info.mac)) {
                findIt = true;
                // Removes the listed instance itself, so removal does not depend on how DeviceInfo
                // compares objects; only the MAC is matched.
                info = device;
                break;
            }
        }
        if (findIt) {
            this.screen.devices.remove(info);
            WelcomeScreen.refreshScreen(this.screen);
        }
    }

    @Override
    public final void onWifiUsage(long upload, long download) {
        String unit;
        String value;
        if (upload + download > 1000000) {
            value = String.format("%d.%03d", upload / 1000000, upload % 1000000 / 1000);
            unit = "MB";
        } else {
            value = String.format("%d.%03d", upload / 1000, upload % 1000);
            unit = "KB";
        }
        // Formatted like onRendabexUsage, but shown even with no customers.
        final String text = String.format("Data Used:   %s %s", value, unit);
        this.screen.runOnUiThread(new LogTextSetter(this, text));
    }

    @Override
    public final void onIdleMode() {
        this.screen.mode = MonitorRole.IDLE;
        this.screen.showMode(this.screen.mode);
    }

    @Override
    public final void onCustomerGiveUp() {
        this.screen.showMessage("no Rendabex providing user around");
    }
}
