package org.rendabex;

import android.content.SharedPreferences;
import android.util.Log;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

import com.loopj.android.http.TextHttpResponseHandler;

import cz.msebera.android.httpclient.Header;

/**
 * Handles one upload in a chain over customers; index runs from 0 to totalCount - 1.
 */
final class UploadCallback extends TextHttpResponseHandler {
    final UploadAlarmBroadcastReceiver receiver;
    private final ArrayList customers;
    private final int index;
    private final String customerId;
    private final int totalCount;
    private final String address;

    UploadCallback(UploadAlarmBroadcastReceiver uploadAlarmBroadcastReceiver, ArrayList list, int index, String customerId, int totalCount, String address) {
        super();
        this.receiver = uploadAlarmBroadcastReceiver;
        this.customers = list;
        this.index = index;
        this.customerId = customerId;
        this.totalCount = totalCount;
        this.address = address;
    }

    @Override
    public final void onSuccess(int statusCode, Header[] headers, String response) {
        // Only the records at this index are marked uploaded.
        ArrayList records = UploadAlarmBroadcastReceiver.getBatchIds(this.customers, this.index);
        this.receiver.dataStore.markUploaded(this.customerId, records);
        // Uploads run one after another: the next starts only after this one succeeds, and only
        // the last response is parsed for settings.
        if (this.index + 1 < this.totalCount) {
            this.receiver.uploadBatch(this.customers, this.index + 1, this.address, this.customerId);
        } else {
            // parse the server response
            SharedPreferences.Editor prefEdit = this.receiver.settings.edit();
            try {
                JSONObject json = new JSONObject(response);
                // Absent keys leave stored values unchanged. Invalid JSON still commits an empty
                // edit.
                if (json.has("CommunityCredit"))
                    prefEdit.putInt("CommunityCredit", json.getInt("CommunityCredit"));
                if (json.has("OnFrequency"))
                    prefEdit.putInt("OnFrequency", json.getInt("OnFrequency"));
                if (json.has("OnPeriod"))
                    prefEdit.putInt("OnPeriod", json.getInt("OnPeriod"));
            } catch (JSONException je) {
                Log.e("RendabexPreference", "server response is not valid json object");
            }
            prefEdit.commit();
        }
    }

    @Override
    public final void onFailure(int statusCode, Header[] headers, String response, Throwable throwable) {
        // A failure ends the chain; this index and later ones stay unmarked.
        Log.e("Rendabex:UploadAlarmBroadcastReceiver", "HTTP client OnFailure!", throwable);
    }
}
