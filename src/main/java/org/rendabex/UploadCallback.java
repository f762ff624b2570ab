/*
 * Handles the HTTP response for one batch of an upload chain. On success it marks that batch
 * uploaded and starts the next one through the receiver. After the final batch it copies selected
 * values from the server's JSON reply into the settings preferences. Batches run strictly one
 * after another, each started only from the previous batch's success.
 */
package org.rendabex;

import android.content.SharedPreferences;
import android.util.Log;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

import com.loopj.android.http.TextHttpResponseHandler;

import cz.msebera.android.httpclient.Header;

/**
 * Handles the upload of one batch in a chain over the batches; batch runs from 0 to batchTotal - 1.
 */
final class UploadCallback extends TextHttpResponseHandler {
    final UploadAlarmBroadcastReceiver receiver;
    /**
     * The full record list, passed unchanged along the chain; getBatchIds picks out this batch's
     * share.
     */
    private final ArrayList records;
    private final int batch;
    private final String table;
    private final int batchTotal;
    private final String url;

    UploadCallback(UploadAlarmBroadcastReceiver receiver, ArrayList records, int batch, String table, int batchTotal, String url) {
        super();
        this.receiver = receiver;
        this.records = records;
        this.batch = batch;
        this.table = table;
        this.batchTotal = batchTotal;
        this.url = url;
    }

    @Override
    public final void onSuccess(int statusCode, Header[] headers, String response) {
        // Only the records of this batch are marked uploaded.
        ArrayList ids = UploadAlarmBroadcastReceiver.getBatchIds(this.records, this.batch);
        this.receiver.dataStore.markUploaded(this.table, ids);
        // With batchTotal 3 the chain runs batch 0, then 1, then 2, and only batch 2 reaches the
        // parsing branch.
        if (this.batch + 1 < this.batchTotal) {
            this.receiver.uploadBatch(this.records, this.batch + 1, this.url, this.table);
        } else {
            // parse the server response
            SharedPreferences.Editor prefEdit = this.receiver.settings.edit();
            try {
                JSONObject json = new JSONObject(response);
                // Keys absent from the reply leave the stored values untouched; the OnFrequency
                // and OnPeriod written here are what Engine.setState reads next.
                if (json.has("CommunityCredit"))
                    prefEdit.putInt("CommunityCredit", json.getInt("CommunityCredit"));
                if (json.has("OnFrequency"))
                    prefEdit.putInt("OnFrequency", json.getInt("OnFrequency"));
                if (json.has("OnPeriod"))
                    prefEdit.putInt("OnPeriod", json.getInt("OnPeriod"));
            } catch (JSONException je) {
                Log.e("RendabexPreference", "server response is not valid json object");
            }
            // Commits even after a JSON error, keeping any values put before it.
            prefEdit.commit();
        }
    }

    @Override
    public final void onFailure(int statusCode, Header[] headers, String response, Throwable throwable) {
        // A failure ends the chain; this batch and later ones stay unmarked.
        Log.e("Rendabex:UploadAlarmBroadcastReceiver", "HTTP client OnFailure!", throwable);
    }
}
