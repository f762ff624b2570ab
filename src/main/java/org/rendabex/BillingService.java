/*
 * Records data usage by sending records through intents to this service, which writes them to
 * UsageDatabase on its worker thread. The two static helpers build an intent named after this
 * class, limit it to the app's own package and start the service with it. onHandleIntent reads the
 * extras back, and the "provider-entry" flag chooses the table: true gives insertProvided, false
 * gives insertConsumed. Customer records set no "operator" or "operator_id" extras, so those
 * values arrive as null.
 */
package org.rendabex;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;

public class BillingService extends IntentService
{
  public BillingService()
  {
    super(BillingService.class.getName());
  }
  
  public static void sendCustomerRecord(Context context, String receiveSsid, String providerId, long receiveBytes, long time_ms, long duration_ms)
  {
    Intent intent = new Intent(BillingService.class.getName()).setPackage(context.getPackageName());
    
    // false sends this record to insertConsumed.
    intent.putExtra("provider-entry", false);
    
    intent.putExtra("provider_id", providerId);
    intent.putExtra("customer", receiveSsid);
    
    intent.putExtra("data_bytes", receiveBytes);
    intent.putExtra("time", time_ms);
    intent.putExtra("duration", duration_ms);
    
    context.startService(intent);
  }
  
  public static void sendProviderRecord(Context context, String receiveSsid, String operator, String operatorId, String provider, String providerId, long transmitBytes, long time_ms, long duration_ms)
  {
    Intent intent = new Intent(BillingService.class.getName()).setPackage(context.getPackageName());
    
    // true sends this record to insertProvided, which also takes the operator and provider names.
    intent.putExtra("provider-entry", true);
    
    intent.putExtra("operator", operator);
    intent.putExtra("operator_id", operatorId);
    intent.putExtra("provider", provider);
    intent.putExtra("provider_id", providerId);
    intent.putExtra("customer", receiveSsid);
    
    intent.putExtra("data_bytes", transmitBytes);
    intent.putExtra("time", time_ms);
    intent.putExtra("duration", duration_ms);
    
    context.startService(intent);
  }
  
  protected void onHandleIntent(Intent intent)
  {
    // Neither helper in this file sets "version", so their records open the database with version
    // 3.
    UsageDatabase db = UsageDatabase.getInstance(this, intent.getIntExtra("version", 3));
    
    String operator = intent.getStringExtra("operator");
    String operatorId = intent.getStringExtra("operator_id");
    String provider = intent.getStringExtra("provider");
    String providerId = intent.getStringExtra("provider_id");
    long dataBytes = intent.getLongExtra("data_bytes", 0L);
    // A record with no "time" extra is stamped with the moment it is handled, not when it was
    // sent.
    long time_ms = intent.getLongExtra("time", System.currentTimeMillis());
    long duration = intent.getLongExtra("duration", 0L);
    
    // The default is true, so an intent without the flag is stored as a provided record.
    if (intent.getBooleanExtra("provider-entry", true))
    {
      String customer = intent.getStringExtra("customer");
      
      db.insertProvided(operator, operatorId, provider, providerId, customer, dataBytes, time_ms, duration);
    }
    else
    {
      String customer = intent.getStringExtra("customer");
      
      // For customer records operator and operatorId are null, since sendCustomerRecord never sets
      // them.
      db.insertConsumed(operator, operatorId, customer, providerId, dataBytes, time_ms, duration);
    }
  }
}
