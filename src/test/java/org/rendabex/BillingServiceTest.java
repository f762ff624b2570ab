/*
 * Sends one provider record and one customer record through BillingService, lets the billing work
 * run, and reads each back from UsageDatabase field by field.
 */
package org.rendabex;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import java.util.ArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.rendabex.monitor.Host;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class BillingServiceTest {
  private final Context app = RuntimeEnvironment.getApplication();

  @Test
  public void billingServiceStoresProviderAndCustomerRecords() throws Exception {
    // Clearing the databases first lets the size checks count only these two records.
    Host.resetDatabases();
    BillingService.sendProviderRecord(app, "aa:bb:cc:00:00:05 ", "Carrier", "26201", "User",
        "02:1a:11:00:00:01", 300, 1000, 60);
    BillingService.sendCustomerRecord(app, "phone", "02:1a:11:00:00:02", 400, 2000, 90);
    // Host.runBilling runs between the sends and the reads so that the stored records can be
    // checked.
    Host.runBilling();
    UsageDatabase db = UsageDatabase.getInstance(app);

    ArrayList<UsageRecord> provided = db.getUnuploadedProvided();
    assertEquals(1, provided.size());
    UsageRecord p = provided.get(0);
    assertEquals("Carrier", p.operator);
    assertEquals("26201", p.operatorId);
    assertEquals("02:1a:11:00:00:01", p.providerId);
    // The trailing space in the customer argument is kept unchanged.
    assertEquals("aa:bb:cc:00:00:05 ", p.customer);
    assertEquals(300, p.dataBytes);
    assertEquals(1000, p.time);
    assertEquals(60, p.duration);

    ArrayList<UsageRecord> consumed = db.getUnuploadedConsumed();
    assertEquals(1, consumed.size());
    UsageRecord c = consumed.get(0);
    assertEquals("none", c.operator); // customer records carry no operator
    // In a customer record the first argument becomes customer and the address becomes providerId.
    assertEquals("phone", c.customer);
    assertEquals("02:1a:11:00:00:02", c.providerId);
    assertEquals(400, c.dataBytes);
    assertEquals(2000, c.time);
    assertEquals(90, c.duration);
  }
}
