package com.lorsalix.android.queeryme.json;

import android.os.AsyncTask;
import android.util.Log;

import com.lorsalix.android.queeryme.net.HTTPUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

/**
 * Posts the parameters to the URL off the UI thread and hands the JSON answer, named by the
 * connection type, to the notifier on the UI thread; a failed request or an answer that is not a
 * JSON object hands over null.
 */
public class LoadJSONTask extends AsyncTask<Void, Void, JSONObject> {

    /**
     * connectionType is passed back unchanged, so one notifier can tell several requests apart.
     */
    public interface JSONNotifier {
        public void dataReceived(String connectionType, JSONObject file);
    }

    private static final String TAG = "LoadJSONTask";
    private String mConnectionType;
    private String mUrl;
    private Map<String, String> mParams;
    private JSONNotifier mNotifier;

    public LoadJSONTask(String connectionType, String url, Map<String, String> params, JSONNotifier notifier) {
        mConnectionType = connectionType;
        mUrl = url;
        mParams = params;
        mNotifier = notifier;
    }

    @Override
    protected JSONObject doInBackground(Void... params) {
        try {
            List<NameValuePair> pairs = new ArrayList<NameValuePair>();
            // A null map throws here, is caught below, and the notifier receives null.
            for (Map.Entry<String, String> e : mParams.entrySet()) {
                pairs.add(new BasicNameValuePair(e.getKey(), e.getValue()));
            }
            // An answer that is not a JSON object throws JSONException and is reported as null,
            // the same as a network failure.
            return new JSONObject(HTTPUtils.HttpPost(mUrl, pairs));
        } catch (Exception e) {
            Log.e(TAG, "Error loading " + mConnectionType, e);
            return null;
        }
    }

    @Override
    protected void onPostExecute(JSONObject result) {
        // Runs on the UI thread, so the notifier may touch views, but it must accept a null file.
        mNotifier.dataReceived(mConnectionType, result);
    }
}
