/*
 * When its broadcast arrives, uploads the usage records not yet marked as uploaded, with consumed
 * and provided records sent to two separate collector URLs in batches of 20. onReceive reads the
 * URLs from the "Settings" preferences and starts batch 0 of each non-empty list. uploadBatch
 * serialises a batch with buildBatchJson, removes the backslash from each escaped slash and posts
 * the text as the json_data field with AsyncHttpClient. Each post's reply goes to an
 * UploadCallback, which is given the records, batch index, batch total and URL.
 */
package org.rendabex;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.RequestParams;

public class UploadAlarmBroadcastReceiver extends BroadcastReceiver {
  SharedPreferences settings;
  UsageDatabase dataStore;
  String providerUrl, consumerUrl;
  Context context;

  ArrayList consumedRecords, providedRecords;

  // collect the ids of the records in the given batch of 20
  static ArrayList<Integer> getBatchIds(ArrayList<UsageRecord> records, int batch) {
    int last = (batch+1)*20;
    if (records.size() < last)
      last = records.size();

    ArrayList<Integer> ids = new ArrayList<Integer>();
    for (int i = batch*20; i < last; i++)
      ids.add(Integer.valueOf(records.get(i).id));

    return ids;
  }

  final void uploadBatch(ArrayList<UsageRecord> records, int batch,
                                 String url, final String consumedOrProvided) {
    // Number of batches, computed as size/20 plus one: 45 records gives 3.
    int batchTotal = records.size() / 20 + 1;
    JSONArray sendJson = buildBatchJson(records, batch);

    // cut out escape characters
    String serialJson = sendJson.toString();
    int len = serialJson.length();
    StringBuffer serialJsonNE = new StringBuffer(len);
    // Only the backslash of an escaped slash is removed; quotes and backslashes stay escaped.
    for (int itr = 0; itr < len; itr++) {
      char ch = serialJson.charAt(itr);
      // JSONArray.toString writes "/" as "\/"; skipping a backslash only when a slash follows
      // turns "\/" back into "/".
      if (ch != '\\' || serialJson.charAt(itr + 1) != '/')
        serialJsonNE.append(ch);
    }

    RequestParams postItem = new RequestParams("json_data", serialJsonNE.toString());

    AsyncHttpClient client = new AsyncHttpClient();
    // The post is asynchronous, so uploadBatch returns before the server replies.
    client.post(url, postItem, new UploadCallback(this, records, batch,
                                                     consumedOrProvided, batchTotal, url));
  }

  private static JSONArray buildBatchJson(ArrayList<UsageRecord> records,
                                          int batch) {
    // prepare the next 20 records for upload
    JSONArray sendJson = new JSONArray();

    int last = (batch+1)*20;
    if (records.size() < last)
      last = records.size();

    for (int i = batch*20; i < last; i++) {
      JSONObject rec = new JSONObject();

      // A failing put only prints the stack trace, and the possibly partial object is still added
      // to the batch.
      try {
        // add fields
        rec.put("operator", records.get(i).operator);
        rec.put("operator_id", records.get(i).operatorId);
        rec.put("customer", records.get(i).customer);
        rec.put("provider", records.get(i).providerId);
        rec.put("data", records.get(i).dataBytes);
        rec.put("time", records.get(i).time);
        rec.put("duration", records.get(i).duration);
      } // end try
      catch (JSONException je) {
        je.printStackTrace();
      }

      sendJson.put(rec);
    }

    return sendJson;
  }

  @Override
  public void onReceive(Context context_, Intent intent) {
    context = context_;

    // get any unuploaded records
    dataStore = UsageDatabase.getInstance(context, 3); 

    // load variables from settings
    settings = context.getSharedPreferences("Settings", Context.MODE_PRIVATE);
    // The defaults are used until these keys are set in Settings.
    consumerUrl = settings.getString("UploadConsumer", 
                                     "http://collector.example/data/consumed");
    providerUrl = settings.getString("UploadProvider", 
                                     "http://collector.example/data/shared");

    // The consumed and provided uploads start independently of each other, and either list can be
    // empty.
    if ((consumedRecords = dataStore.getUnuploadedConsumed()).size() > 0)
      uploadBatch(consumedRecords, 0, consumerUrl, "consumed");
    if ((providedRecords = dataStore.getUnuploadedProvided()).size() > 0)
      uploadBatch(providedRecords, 0, providerUrl, "provided"); 
  }
}
