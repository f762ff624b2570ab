/*
 * Timer body for Engine. In PROVIDER it posts code 32 once the auth server has no workers, and
 * otherwise re-arms itself for another on period. In a healthy IDLE state it posts code 30 without
 * checking lastActiveTime. In CUSTOMER, or in an unhealthy IDLE state, it does nothing and does
 * not re-arm.
 */
package org.rendabex;

import android.os.Message;

import org.rendabex.monitor.MonitorRole;

final class EngineTimerTask implements Runnable {
    final Engine engine;

    EngineTimerTask(Engine engine) {
        this.engine = engine;
    }

    @Override
    public final void run() {
        if (engine.state == MonitorRole.PROVIDER) {
            if (engine.monitorService.getAuthServer().workerCount() == 0) {
                Message msg = engine.monitorService.newMessage();
                msg.what = 32;
                msg.sendToTarget();
            } else {
                engine.scheduleTimer(engine.onPeriodMillis);
            }
        } else if (engine.state == MonitorRole.IDLE && engine.monitorService.isHealthy()) {
            Message msg = engine.monitorService.newMessage();
                msg.what = 30;
                msg.sendToTarget();
        }
    }
}
