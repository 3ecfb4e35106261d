/*
 * Posts one request to the payment service and returns the raw response body as a string, or the
 * literal "error" when anything in the exchange throws. The request map is serialised to JSON by
 * BeePayUtility and sent as a single multipart part. Callers pass only a route name and get back
 * text to parse.
 */
package com.vellelio.beepay.utils;

import android.app.Activity;
import android.util.Log;

import java.util.HashMap;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.StringBody;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.CoreProtocolPNames;
import org.apache.http.util.EntityUtils;

public class BeePayJSONParser {

	public BeePayJSONParser() {
	}

	public String getJSONWithDataAndUrl(HashMap<String, String> hashMap,
			String url, Activity activity) {

		url = BeePayConstants.BEE_PAY_BASE_URL + url;
		String result = "";
	
		try {

			// A new client is made per call. Its connection manager is shut down only after
			// toString has consumed the body, so no connection outlives the call.
			HttpClient httpClient = new DefaultHttpClient();

			httpClient.getParams().setParameter(CoreProtocolPNames.USER_AGENT,
					System.getProperty("http.agent"));

			HttpPost httpPost = new HttpPost(url);

			String dataToSend = BeePayUtility.convertDictionaryToJSON(hashMap,
					activity);
			Log.d("", "sam " + url + " " + dataToSend);

			MultipartEntity reqEntity = new MultipartEntity();
			reqEntity.addPart(BeePayConstants.DATA_KEY, new StringBody(
					dataToSend));

			httpPost.setEntity(reqEntity);

			// The HTTP status code is not examined, so the body of a non-success reply is returned
			// like any other and left to the caller's JSON parsing.
			HttpResponse response = httpClient.execute(httpPost);
			HttpEntity resEntity = response.getEntity();

			result = EntityUtils.toString(resEntity);
			httpClient.getConnectionManager().shutdown();

			if (resEntity == null) {
				result = "error";
			}

		} catch (Exception ex) {
			Log.e("Debug", "error: " + ex.getMessage(), ex);
			result = "error";
		}
		return result;
	}
}
