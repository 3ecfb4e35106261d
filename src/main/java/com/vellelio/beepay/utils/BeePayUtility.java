package com.vellelio.beepay.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.EditText;
import android.widget.ListAdapter;

import com.vellelio.beepay.BeePayErrorCode;
import com.vellelio.beepay.R;
import com.vellelio.beepay.model.MethodModel;
import com.vellelio.beepay.model.MethodParamModel;

import java.util.HashMap;

import org.json.JSONObject;

/**
 * Helpers shared by the BeePay tasks: request parameters, error codes, strings and dialogs.
 */
public class BeePayUtility {

	/**
	 * The parameters every request carries. The device id, the filtered operator and the test mode
	 * are sent only when they are known.
	 */
	public static HashMap<String, String> createHashMap() {
		BeePaySharedData beePaySharedData = BeePaySharedData.getBeePaySharedData();
		HashMap<String, String> hashMap = new HashMap<String, String>();
		hashMap.put(BeePayConstants.APPLICATION_KEY, beePaySharedData.getApplicationID());
		hashMap.put(BeePayConstants.FEATURE_KEY, beePaySharedData.getFeatureID());
		hashMap.put(BeePayConstants.ID_KEY, beePaySharedData.getUniqueUserID());
		hashMap.put(BeePayConstants.LANG_KEY, beePaySharedData.getLang());
		// The device id is read through the host's screen; an install referrer arrives before any.
		if (beePaySharedData.getActivity() != null) {
			hashMap.put(BeePayConstants.UDID_KEY, Settings.Secure.getString(beePaySharedData
					.getActivity().getContentResolver(), Settings.Secure.ANDROID_ID));
		}
		if (beePaySharedData.getFilteredOperatorId() != null) {
			hashMap.put(BeePayConstants.OPERATOR_ID_KEY, beePaySharedData.getFilteredOperatorId());
		}
		if (beePaySharedData.getTestMood() != null) {
			hashMap.put(BeePayConstants.TEST_MOOD_KEY, String.valueOf(beePaySharedData.getTestMood()));
		}
		return hashMap;
	}

	/**
	 * The map as JSON object text.
	 */
	public static String convertDictionaryToJSON(HashMap<String, String> hashMap,
			Activity activity) {
		return new JSONObject(hashMap).toString();
	}

	/**
	 * The error table: the statuses 2 to 5 the server answers for missing data, with their codes
	 * and messages. Any other status depends on the server's message.
	 */
	private static final int FIRST_LISTED_STATUS = 2;
	private static final BeePayErrorCode[] ERROR_CODES = {BeePayErrorCode.ERROR_CODE_MISSING_DATA,
			BeePayErrorCode.ERROR_CODE_MISSING_APPLICATIONID,
			BeePayErrorCode.ERROR_CODE_MISSING_UNIQUE_USERID,
			BeePayErrorCode.ERROR_CODE_MISSING_FEATUREID};
	private static final String[] ERROR_MESSAGES = {"Missing data", "Missing application ID",
			"Missing unique user ID", "Missing feature ID"};

	private static boolean isListed(int status) {
		return status >= FIRST_LISTED_STATUS && status < FIRST_LISTED_STATUS + ERROR_CODES.length;
	}

	/**
	 * A server status (or a bare numeric answer) as an error code, by the error table.
	 */
	public static BeePayErrorCode convertBeePayErrorCode(int status) {
		return isListed(status) ? ERROR_CODES[status - FIRST_LISTED_STATUS]
				: BeePayErrorCode.ERROR_CODE_DEPENDS_ON_MESSAGE;
	}

	/**
	 * The message of a server status (or a bare numeric answer), by the error table. A status not
	 * listed has no message of its own: empty.
	 */
	public static String getErrorMessage(int status) {
		return isListed(status) ? ERROR_MESSAGES[status - FIRST_LISTED_STATUS] : "";
	}

	public static String getString(Activity activity, int resId) {
		return activity.getResources().getString(resId);
	}

	/**
	 * The device's phone number where the system gives it, else empty.
	 */
	public static String getPhoneNumber(Activity activity) {
		TelephonyManager telephonyManager = (TelephonyManager) activity
				.getSystemService(Context.TELEPHONY_SERVICE);
		String phoneNumber = null;
		try {
			phoneNumber = telephonyManager.getLine1Number();
		} catch (SecurityException e) {
			// Not given without the phone permission.
			e.printStackTrace();
		}
		return phoneNumber == null ? "" : phoneNumber;
	}

	/**
	 * A list dialog: the listener hears the index of the row tapped.
	 */
	public static void buildListAlert(Activity activity, int title, ListAdapter adapter,
			DialogInterface.OnClickListener onClickListener) {
		new AlertDialog.Builder(activity).setTitle(title)
				.setAdapter(adapter, onClickListener).show();
	}

	/**
	 * Shows the method's message. When the method carries a shortcode and a message, a button
	 * opens the SMS composer with them.
	 */
	public static void buildMessageAlert(final Activity activity, int title,
			MethodModel methodModel) {
		AlertDialog.Builder builder = new AlertDialog.Builder(activity).setTitle(title)
				.setMessage(methodModel.getMsg());
		final MethodParamModel methodParamModel = methodModel.getMethodParamModel();
		if (methodParamModel != null && methodParamModel.getShortcode() != null
				&& methodParamModel.getMessage() != null) {
			builder.setPositiveButton(R.string.com_beepay_submitButton_text,
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int whichButton) {
							Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("smsto:"
									+ methodParamModel.getShortcode()));
							intent.putExtra("sms_body", methodParamModel.getMessage());
							activity.startActivity(intent);
						}
					});
		}
		builder.show();
	}

	public static void buildEditTextAlert(Activity activity, int title, int message,
			EditText editText, String text, int button,
			DialogInterface.OnClickListener onClickListener) {
		buildEditTextAlert(activity, title, getString(activity, message), editText, text,
				button, onClickListener);
	}

	/**
	 * A dialog asking for one value in editText, prefilled with text.
	 */
	public static void buildEditTextAlert(Activity activity, int title, String message,
			EditText editText, String text, int button,
			DialogInterface.OnClickListener onClickListener) {
		editText.setText(text);
		new AlertDialog.Builder(activity).setTitle(title).setMessage(message)
				.setView(editText).setPositiveButton(button, onClickListener).show();
	}

	public static void buildEditTextAlertWithTwoButtons(Activity activity, int title,
			int message, EditText editText, String text, int button1,
			DialogInterface.OnClickListener onClickListener1, int button2,
			DialogInterface.OnClickListener onClickListener2, int limit) {
		buildEditTextAlertWithTwoButtons(activity, title, getString(activity, message),
				editText, text, button1, onClickListener1, button2, onClickListener2, limit);
	}

	/**
	 * A dialog asking for one value in editText, prefilled with text. The first button answers
	 * (and closes the dialog) only once the field holds at least limit characters; until then the
	 * dialog stays open.
	 */
	public static void buildEditTextAlertWithTwoButtons(Activity activity, int title,
			String message, final EditText editText, String text, int button1,
			final DialogInterface.OnClickListener onClickListener1, int button2,
			DialogInterface.OnClickListener onClickListener2, final int limit) {
		editText.setText(text);
		final AlertDialog alertDialog = new AlertDialog.Builder(activity).setTitle(title)
				.setMessage(message).setView(editText).setPositiveButton(button1, null)
				.setNegativeButton(button2, onClickListener2).show();
		alertDialog.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(
				new View.OnClickListener() {
					public void onClick(View v) {
						if (editText.getText().length() >= limit) {
							alertDialog.dismiss();
							onClickListener1.onClick(alertDialog, AlertDialog.BUTTON_POSITIVE);
						}
					}
				});
	}
}
