/*
 * Runs the monitor service's state machine between IDLE, PROVIDER and CUSTOMER, driven by Handler
 * messages identified by their what code and by a timer task. handleMessage switches first on the
 * current state and then on the code, so one code can act differently in different states, and
 * codes not listed for a state are ignored. Entering a state goes through setState, which tells
 * the service the mode and re-arms the timer. Settings, the community credit and the last active
 * time are shared with other components through the "Settings" preferences. The first timer is
 * armed only by start or by a state change.
 */
package org.rendabex;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import java.net.InetSocketAddress;

import org.rendabex.monitor.MonitorRole;
import org.rendabex.monitor.MonitorService;

public final class Engine implements Handler.Callback {
    protected MonitorRole state = MonitorRole.IDLE; // the monitors' messages come before start
    protected MonitorService monitorService;
    protected ConnectionManager controller;
    protected boolean providerActive;
    protected boolean customerActive;
    protected boolean setupPending;
    protected boolean connectPending;
    protected SharedPreferences prefs;
    protected long startTime;
    protected long onInterval;
    protected long onPeriodMillis;
    /**
     * Wall-clock time of the last saveLastActive; IDLE asks to become a provider only once
     * onInterval has passed since it.
     */
    protected long lastActiveTime;
    protected int onFrequency;
    /**
     * Customer reconnect budget, reset from the "Reconnect" setting (default 10) and counted down
     * by code 61.
     */
    private int reconnectAttempts;
    /**
     * One shared runnable, so scheduleTimer can cancel a pending run before posting it again.
     */
    private Runnable timerTask = new EngineTimerTask(this);

    
    public Engine(MonitorService context, ConnectionManager hotspot) {
        monitorService = context;
        controller = hotspot;
        providerActive = false;
        customerActive = false;
        setupPending = false;
        connectPending = false;
        prefs = monitorService.getSharedPreferences("Settings", Context.MODE_PRIVATE);
        // With no stored value the construction time is used, so an idle device waits a full
        // onInterval before its first provider attempt.
        lastActiveTime = prefs.getLong("last_active", System.currentTimeMillis());
        startTime = System.currentTimeMillis();
        // OnPeriod is in minutes: the default 5 gives 300000 ms.
        onPeriodMillis = (60 * 1000) * prefs.getInt("OnPeriod", 5);
        this.onFrequency =prefs.getInt("OnFrequency", 33);
        // onInterval stretches the on period by 100 / onFrequency: with the defaults, 300000 × 100
        // / 33 ≈ 909090 ms, about 15 minutes. An onFrequency of 0 makes the float division
        // infinite, and the cast then yields Long.MAX_VALUE.
        onInterval = (long)(onPeriodMillis * 100.0f / onFrequency);
        reconnectAttempts = prefs.getInt("Reconnect", 10);
    }
    
    void scheduleTimer(long timeout) {
        // Cancels the pending timer task through removeCallback before posting it again with the
        // new delay in milliseconds.
        monitorService.removeCallback(timerTask);
        monitorService.postCallback(timerTask, timeout);
    }
    
    private void setState(MonitorRole to) {
        state = to;
        monitorService.setMode(state);
        // Re-reads the settings because UploadCallback can overwrite OnPeriod and OnFrequency from
        // the server; onInterval is recomputed only when one of them changed.
        long newPeriod = (60 * 1000) * prefs.getInt("OnPeriod", 5);
        int newFreq = prefs.getInt("OnFrequency", 33);
        if (newPeriod != onPeriodMillis || newFreq != onFrequency) {
            onPeriodMillis = newPeriod;
            onFrequency = newFreq;
            onInterval = (long)(onPeriodMillis * 100.0f / onFrequency);
        }
        // PROVIDER is checked again every on period; IDLE and CUSTOMER wait onInterval.
        scheduleTimer(state == MonitorRole.PROVIDER ? onPeriodMillis : onInterval);
    }
    
    // Weighted balance of provided versus consumed usage (30% duration, 70% data), as a percentage.
    private int computeCommunityCredit() {
        UsageDatabase db = UsageDatabase.getInstance(monitorService);
        UsageTotals provided = db.getProvidedTotals();
        UsageTotals consumed = db.getConsumedTotals();
        // With no totals on either side each score stays 0.2, giving a credit of 20.
        float durationScore = 0.2f;
        float dataScore = 0.2f;
        float score = 0;
        if (provided.duration + consumed.duration != 0) {
            // Each score maps the balance (provided − consumed) / (provided + consumed), from −1
            // to 1, onto 0 to 1. Example: durations 300 provided and 100 consumed give 0.5, then
            // 0.75; data 0 provided and 1000 consumed give −1, then 0; the credit is (0.3 × 0.75 +
            // 0) × 100, truncated to 22.
            durationScore = (float)(provided.duration - consumed.duration) / 
                    (float)(provided.duration + consumed.duration);
            durationScore = 0.5f + (durationScore / 2);
        }
        if (provided.dataBytes + consumed.dataBytes != 0) {
            dataScore = (float)(provided.dataBytes - consumed.dataBytes) / 
                    (float)(provided.dataBytes + consumed.dataBytes);
            dataScore = 0.5f + (dataScore / 2);
        }
        score = (0.3f * durationScore) + (0.7f * dataScore);
        return (int)(score * 100);
    }
    
    private void saveLastActive() {
        this.lastActiveTime = System.currentTimeMillis();
        // Persisted so that a new Engine restores it in its constructor.
        prefs.edit().putLong("last_active", this.lastActiveTime).commit();
    }
    
    public final void start() {
        // Adopts PROVIDER directly when the device is already tethering; the IDLE branch does not
        // call setMode.
        if (controller.isTethering()) {
            state = MonitorRole.PROVIDER;
            monitorService.setMode(state);
            scheduleTimer(onPeriodMillis);
        } else {
            state = MonitorRole.IDLE;
            scheduleTimer(onInterval);
        }
    }
    
    public final String getMacAddress() {
        return controller.getLocalMacAddress();
    }

    @Override
    public final boolean handleMessage(Message msg) {
        switch(state) {
        case IDLE:
            switch(msg.what) {
            case 11:
            case 13:
            case 41:
                // IDLE posts code 30 to start providing only while the service is healthy and
                // onInterval has passed since the last active time.
                long interval = System.currentTimeMillis() - lastActiveTime;
                if (monitorService.isHealthy() && interval >= onInterval) {
                    Message newMsg = monitorService.newMessage();
                    newMsg.what = 30;
                    newMsg.sendToTarget();
                }
                break;
            case 30:
                controller.startProvider();
                // Marks the setup as requested, so that code 22 can be checked against it.
                setupPending = true;
                break;
            case 31:
                controller.startCustomer();
                connectPending = true;
                break;
            case 35:
                // Code 35 recomputes the community credit and stores it under "CommunityCredit" in
                // every state.
                int score = computeCommunityCredit();
                SharedPreferences.Editor editor = prefs.edit();
                editor.putInt("CommunityCredit", score);
                editor.commit();
                break;
            case 22:
                // An unrequested 22 or 24 is only logged; the state change still happens.
                if (!setupPending) {
                    Log.e("Rendabex:Engine", "not expected setup of Rendabex network ..");
                }
                setupPending = false;
                setState(MonitorRole.PROVIDER);
                // Starting a provider session counts as activity and restarts the idle wait.
                saveLastActive();
                break;
            case 24:
                if (!connectPending) {
                    Log.e("Rendabex:Engine", "not expected connection to Rendabex network");
                }
                connectPending = false;
                // Unlike code 22, entering CUSTOMER leaves lastActiveTime unchanged.
                setState(MonitorRole.CUSTOMER);
                break;
            case 60:
                Message wifiVerify = monitorService.newMessage();
                wifiVerify.what = 61;
                // Code 60 resets the reconnect budget before the first verification step.
                reconnectAttempts = prefs.getInt("Reconnect", 10);
                wifiVerify.sendToTarget();
                break;
            case 61:
                // Each 61 spends one attempt: while attempts remain it retries the customer
                // connection (code 31) after 5000 ms, otherwise it posts 62 to give up. With
                // Reconnect 10 and no reset in between, the tenth 61 posts 62.
                reconnectAttempts--;
                if (reconnectAttempts > 0) {
                    Message reconnectMsg = monitorService.newMessage();
                    reconnectMsg.what = 31;
                    reconnectMsg.getTarget().sendMessageDelayed(reconnectMsg, 5000);
                }
                else {
                    Message giveupMsg = monitorService.newMessage();
                    giveupMsg.what = 62;
                    giveupMsg.getTarget().sendMessage(giveupMsg);
                }
                break;
            case 62:
                monitorService.notifyCustomerGiveUp();
                
                break;
            default:
                break;
            }
            break;
        case PROVIDER:
            switch(msg.what) {
            case 10:
            case 32:
            case 52:
                // Stops sharing but stays in PROVIDER; the move to IDLE happens only on code 23.
                controller.stopSharing();
                providerActive = true;
                break;
            case 35:
                int score = computeCommunityCredit();
                SharedPreferences.Editor editor = prefs.edit();
                editor.putInt("CommunityCredit", score);
                editor.commit();
                break;
            case 51:
                // a customer device is found ..
                Bundle bundle = msg.getData();
                // The bundle must carry "client_ip" as an InetSocketAddress; the device is
                // recorded under its MAC with the host address as text.
                String mac = bundle.getString("customer");
                InetSocketAddress ip = (InetSocketAddress)bundle.getSerializable("client_ip");
                monitorService.addDevice(mac, ip.getAddress().getHostAddress());
                break;
            case 53:
                // a customer device is lost
                bundle = msg.getData();
                mac = bundle.getString("customer");
                ip = (InetSocketAddress)bundle.getSerializable("client_ip");
                ip.getAddress().getHostAddress();
                // Removal goes by MAC alone.
                monitorService.removeDevice(mac);
                break;
            case 23:
                providerActive = false;
                
                // Returns to IDLE, which re-arms the timer with onInterval, before the provider
                // record is sent.
                setState(MonitorRole.IDLE);
                
                bundle = msg.getData();
                String strMac = "";
                // Each customer MAC is followed by a space: ["a", "b"] gives "a b ", and a missing
                // array sends an empty string.
                String[] macs = bundle.getStringArray("customers");
                if (macs != null) {
                    for (String customerMac : macs) {
                        strMac += customerMac + " ";
                    }
                }
                BillingService.sendProviderRecord(monitorService, strMac, monitorService.getCarrierName(),
                        monitorService.getCarrierCode(), monitorService.getNickname(), 
                        monitorService.getDeviceName(),
                        bundle.getLong("used-data"), 
                        bundle.getLong("started"), 
                        bundle.getLong("duration"));
                // Ending a provider session also counts as activity, so the idle wait restarts
                // from here.
                saveLastActive();
                break;
            default:
                break;
            }
            break;
        case CUSTOMER:
            switch(msg.what) {
            case 32:
            case 52:
                controller.stopSharing();
                customerActive = true;
                break;
            case 25:
                // send usage report (used-data, provider-name, timestamp) to Billing server. 
                // transite into IDLE state ..
                setState(MonitorRole.IDLE);
                
                // The customer record is built only from the bundle's keys, and no last-active
                // time is saved.
                Bundle bundle = msg.getData();
                BillingService.sendCustomerRecord(monitorService, bundle.getString("customer"), 
                        bundle.getString("provider"), 
                        bundle.getLong("used-data"), 
                        bundle.getLong("started"), 
                        bundle.getLong("duration"));
                break;
            // Code 51 is consumed without action while a customer.
            case 51:
                break;
            case 29:
            case 60:
                // Leaving CUSTOMER before posting 61 makes the retry loop run in the IDLE branch,
                // which handles 61; the first check comes 5000 ms later with a fresh budget.
                controller.stopSharing();
                setState(MonitorRole.IDLE);
                Message wifiVerify = monitorService.newMessage();
                wifiVerify.what = 61;
                reconnectAttempts = prefs.getInt("Reconnect", 10);
                wifiVerify.getTarget().sendMessageDelayed(wifiVerify, 5000);
                break;
            case 35:
                int score = computeCommunityCredit();
                SharedPreferences.Editor editor = prefs.edit();
                editor.putInt("CommunityCredit", score);
                editor.commit();
                break;
            default:
                break;
            }
            break;
        default:
            break;
        }
        // Every message is reported as handled, whatever the state or code.
        return true;
    }
}
