package hiss.design.shootthemoon.model.comms;

import android.os.AsyncTask;
import android.util.Log;

import hiss.design.shootthemoon.model.Asset;

import java.net.URI;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;

/**
 * Fetches a JSON feed off the main thread and hands the parsed result to its observer. asset
 * holds what processJsonObject made of the feed, or null when the fetch or the parse failed.
 */
public abstract class JsonRequest {

	protected URI url = null;

	public Asset asset = null;

	private JsonRequestObserver observer;

	public JsonRequest(JsonRequestObserver observer) {
		this.observer = observer;
	}

	public void start() {
		new AsyncTask<Void, Void, Asset>() {
			@Override
			protected Asset doInBackground(Void... params) {
				try {
					Log.d("JsonRequest", "Requesting " + url);
					HttpResponse response = new DefaultHttpClient(new BasicHttpParams()).execute(new HttpGet(url));
					String body = EntityUtils.toString(response.getEntity(), "UTF-8");
					if (response.getStatusLine().getStatusCode() != HttpStatus.SC_OK) {
						Log.w("JsonRequest", url + " answered " + response.getStatusLine());
						return null;
					}
					return processJsonObject(new JSONObject(body));
				} catch (Exception e) {
					Log.w("JsonRequest", "Request for " + url + " failed", e);
					return null;
				}
			}

			@Override
			protected void onPostExecute(Asset result) {
				asset = result;
				observer.requestCompleted(JsonRequest.this);
			}
		}.execute();
	}

	protected abstract Asset processJsonObject(JSONObject json);
}
