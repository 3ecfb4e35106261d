/*
 * Asks the payment service to send a verification code to a phone number for one payment method,
 * then acts on the reply on the UI thread. On status "1" it opens a dialog with two choices:
 * submitting the received code starts a RequestBillAsync with that code, and asking for a new code
 * starts another RequestVCAsync. Otherwise it builds a BeePayError and hands it to the shared
 * OnBeePayFinishedListener. The inherited progress bar is passed on to every follow-up task.
 */
package com.vellelio.beepay.network;

import android.content.DialogInterface;
import android.widget.EditText;
import android.widget.ProgressBar;

import com.vellelio.beepay.BeePayError;
import com.vellelio.beepay.OnBeePayFinishedListener;
import com.vellelio.beepay.R;
import com.vellelio.beepay.custom.BeePayAsyncTask;
import com.vellelio.beepay.utils.BeePayConstants;
import com.vellelio.beepay.utils.BeePayJSONParser;
import com.vellelio.beepay.utils.BeePaySharedData;
import com.vellelio.beepay.utils.BeePayUtility;

import java.util.HashMap;

import org.apache.commons.lang3.math.NumberUtils;
import org.json.JSONException;
import org.json.JSONObject;

public class RequestVCAsync extends BeePayAsyncTask {

	int methodType;
	String msisdn;
	String methodId;

	public RequestVCAsync(ProgressBar progressBar, int methodType,
			String msisdn, String methodId) {
		super(progressBar);
		this.methodType = methodType;
		this.msisdn = msisdn;
		this.methodId = methodId;
	}

	@Override
	protected String doInBackground(String... uri) {
		HashMap<String, String> hashMap = BeePayUtility.createHashMap();
		// Concatenating with "" sends a null methodId as the text null rather than leaving the key
		// out.
		hashMap.put(BeePayConstants.METHOD_KEY, "" + methodId);
		hashMap.put(BeePayConstants.MSISDN_KEY, msisdn);
		BeePayJSONParser parser = new BeePayJSONParser();
		String jsonResult = parser.getJSONWithDataAndUrl(hashMap,
				BeePayConstants.REQUEST_VC_API, activity);
		return jsonResult;
	}

	@Override
	protected void onPostExecute(final String jsonResult) {

		super.onPostExecute(jsonResult);
		OnBeePayFinishedListener onBeePayFinishedListener = BeePaySharedData
				.getBeePaySharedData().getOnBeePayFinishedListener();
		try {

			JSONObject jsonObject = new JSONObject(jsonResult);

			// Only status "1" opens the code dialog. Any other status with a msg field becomes a
			// failure, and any other status without msg ends with no dialog and no listener call.
			if (jsonObject.getString(BeePayConstants.STATUS_KEY).equals("1")) {
				final EditText codeEditText = new EditText(activity);
				BeePayUtility.buildEditTextAlertWithTwoButtons(activity,
						R.string.com_beepay_confirm_subscribe,
						R.string.com_beepay_pendingEnterCodeHere_message,
						codeEditText, "",
						R.string.com_beepay_submitButton_text,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int whichButton) {
								// The code is read when Submit is pressed, not when the dialog
								// opens, so the last text typed is what gets sent.
								String mCodeNumber = codeEditText.getText()
										.toString();
								new RequestBillAsync(progressBar, msisdn, 1,
										mCodeNumber, methodId)
										.execute("");
							}
						}, R.string.com_beepay_sendCodeButton_text,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int whichButton) {
								// Resending repeats the whole request with the same phone and
								// method, so another status "1" reply opens a fresh code dialog.
								new RequestVCAsync(progressBar, 1, msisdn,
										methodId).execute("");
							}
						}, 3);
			} else if (jsonObject.has(BeePayConstants.MSG_KEY)) {
				BeePayError beePayError = new BeePayError();
				beePayError.setMessage(jsonObject
						.getString(BeePayConstants.MSG_KEY));
				// getInt throws JSONException if status is not numeric. Control then goes to the
				// catch below, where the JSON body itself parses as the number 0.
				beePayError.setBeePayErrorCode(BeePayUtility
						.convertBeePayErrorCode(jsonObject
								.getInt(BeePayConstants.STATUS_KEY)));
				onBeePayFinishedListener.onFailed(beePayError);
			}
		} catch (JSONException e) {
			e.printStackTrace();
			BeePayError beePayError = new BeePayError();
			// A body that is not JSON is read as a bare numeric status, which is turned into both
			// the message and the error code; a body that is not a number (the parser's "error")
			// counts as 0.
			beePayError.setMessage(BeePayUtility.getErrorMessage(NumberUtils
					.toInt(jsonResult)));
			beePayError.setBeePayErrorCode(BeePayUtility
					.convertBeePayErrorCode(NumberUtils.toInt(jsonResult)));
			onBeePayFinishedListener.onFailed(beePayError);
		} catch (Exception e) {
			e.printStackTrace();
			BeePayError beePayError = new BeePayError();
			beePayError.setMessage(BeePayUtility.getErrorMessage(NumberUtils
					.toInt(jsonResult)));
			beePayError.setBeePayErrorCode(BeePayUtility
					.convertBeePayErrorCode(NumberUtils.toInt(jsonResult)));
			onBeePayFinishedListener.onFailed(beePayError);
		}
	}

}
