/*
 * Turns the user's choice of payment method into the matching flow, picked by the method's type
 * from the list in BeePaySharedData. Phone-based types show an input dialog whose button starts
 * RequestVCAsync, RequestBillAsync or PendingMOAsync with the typed number normalised by
 * checkPhoneNumber. Type 5 bills at once, and type 6 hands off to the Play Store billing
 * processor. The activity is read from the shared singleton when this object is built. The
 * progress bar stored by the two-argument methodAction is the one every started task receives.
 */
package com.vellelio.beepay.utils;

import android.app.Activity;
import android.content.DialogInterface;
import android.widget.EditText;
import android.widget.ProgressBar;

import com.anjlab.android.iab.v3.BillingProcessor;
import com.vellelio.beepay.R;
import com.vellelio.beepay.model.MethodModel;
import com.vellelio.beepay.network.PendingMOAsync;
import com.vellelio.beepay.network.RequestBillAsync;
import com.vellelio.beepay.network.RequestVCAsync;

import java.util.ArrayList;

public class BeePayMethodUtils {
	/**
	 * Captured once at construction, so BeePaySharedData.setActivity must be called before this
	 * object is created; a later change of activity is not seen here.
	 */
	private Activity activity = BeePaySharedData.getBeePaySharedData().getActivity();
	private ProgressBar progressBar;

	private int phoneCountLimit = 7;

	/**
	 * The bar is stored before dispatching because the dialog callbacks read the field only when a
	 * button is pressed. The one-argument overload keeps whatever bar was stored before, or null
	 * if none was.
	 */
	public void methodAction(ProgressBar progressBar, int methodIndex) {
		this.progressBar = progressBar;
		methodAction(methodIndex);
	}

	public void methodAction(int methodIndex) {

		ArrayList<MethodModel> list = BeePaySharedData.getBeePaySharedData()
				.getMethodModels();

		// With no method list nothing happens, and an index outside the list throws
		// IndexOutOfBoundsException from ArrayList.get. Types other than 1 to 6 fall through the
		// switch with no effect.
		if (list != null) {
			final MethodModel methodModel = list.get(methodIndex);

			switch (methodModel.getType()) {

			case 1:
				final EditText editText = new EditText(activity);

				// Type 1 asks for the phone, prefilled with the device's number. Submitting
				// requests a verification code, and the second button opens a code dialog for
				// users who already received one.
				BeePayUtility.buildEditTextAlertWithTwoButtons(activity,
						R.string.com_beepay_confirm_subscribe,
						getMessage(methodModel, R.string.com_beepay_pleaseEnterPhone_message), editText,
						BeePayUtility.getPhoneNumber(activity),
						R.string.com_beepay_submitButton_text,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int whichButton) {
								new RequestVCAsync(progressBar, 1,
										checkPhoneNumber(methodModel,editText.getText().toString()),
										methodModel.getId()).execute("");
							}
						}, R.string.com_beepay_alreadyHaveCodeButton_text,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int whichButton) {

								final EditText codeEditText = new EditText(
										activity);
								BeePayUtility
										.buildEditTextAlertWithTwoButtons(activity,
												R.string.com_beepay_confirm_subscribe,
												R.string.com_beepay_enterCodeHere_message,
												codeEditText,
												"",
												R.string.com_beepay_submitButton_text,
												new DialogInterface.OnClickListener() {
													public void onClick(DialogInterface dialog,
															int whichButton) {
														String mCodeNumber = codeEditText
																.getText()
																.toString();
														// The phone is taken from the first dialog's field
														// at this moment and normalised again, so it is the
														// number last typed there.
														new RequestBillAsync(
																progressBar,
																checkPhoneNumber(methodModel,editText.getText().toString()), 1,
																mCodeNumber,
																methodModel
																		.getId())
																.execute("");
													}
												},
												R.string.com_beepay_sendCodeButton_text,
												new DialogInterface.OnClickListener() {
													public void onClick(DialogInterface dialog,
															int whichButton) {
														new RequestVCAsync(
																progressBar,
																1,
																checkPhoneNumber(methodModel,editText.getText().toString()),
																methodModel
																		.getId()).execute(
																"");
													}
												}, 3);
							}
						}, phoneCountLimit);
				break;

			case 2:
				BeePayUtility.buildMessageAlert(activity, R.string.app_name, methodModel);
				break;

			case 3:
				final EditText editText2 = new EditText(activity);
				// Type 3 prefills the field with the country prefix. A user who keeps it and types
				// the local number still ends up with a single prefix after checkPhoneNumber.
				BeePayUtility.buildEditTextAlert(activity,
						R.string.com_beepay_pay_title,
						R.string.com_beepay_pleaseEnterPhone_message, editText2,
						methodModel.getCountryPrefix(),
						R.string.com_beepay_submitButton_text,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int whichButton) {
								new PendingMOAsync(progressBar, methodModel,
										checkPhoneNumber(methodModel,editText2.getText()
												.toString())).execute("");
							}
						});

				break;

			case 4:
				final EditText editText3 = new EditText(activity);
				BeePayUtility.buildEditTextAlert(activity,
						R.string.com_beepay_pay_title,
						getMessage(methodModel, R.string.com_beepay_pleaseEnterPhone_message), editText3, "",
						R.string.com_beepay_submitButton_text,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int whichButton) {
								new RequestBillAsync(progressBar, methodModel
										.getType(), checkPhoneNumber(methodModel, editText3
										.getText().toString()), methodModel
										.getId()).execute("");
							}
						});
				break;

			case 5:

				// Type 5 needs no phone number and bills the method directly.
				new RequestBillAsync(progressBar, 5, methodModel.getId())
						.execute("");
				break;

			case 6:

				BillingProcessor mBillingProcessor = BeePaySharedData.getBeePaySharedData().getBillingProcessor();

				// Without a billing processor in the shared data the tap does nothing. The product
				// id falls back to featureID when no Play Store id is set.
				if (mBillingProcessor != null) {

					mBillingProcessor.subscribe(activity, BeePaySharedData.getBeePaySharedData().getPlayStoreFeatureID());

				}
				break;

			}
		}
	}

	private String getMessage(MethodModel methodModel, int resId) {
		// The method's own msg text wins when non-empty; otherwise the given string resource is
		// loaded.
		return methodModel.getMsg() != null && methodModel.getMsg().length() != 0 ? methodModel.getMsg() : BeePayUtility.getString(activity,resId);
	}

	// Strips leading zeros, '+' and the 970 prefix, then prepends the method's country prefix if missing.
	private String checkPhoneNumber(MethodModel methodModel, String mPhoneNumber) {

		// Example with country prefix "970": "0599123456" loses its zero to become "599123456" and
		// then gets the prefix, giving "970599123456". "+970599123456" loses "+", then "970", and
		// gets the prefix back, giving the same result.
		if (mPhoneNumber.startsWith("00")) {
			mPhoneNumber = mPhoneNumber.substring(2, mPhoneNumber.length());
		}

		if (mPhoneNumber.startsWith("0")) {
			mPhoneNumber = mPhoneNumber.substring(1, mPhoneNumber.length());
		}

		// "+" is removed anywhere in the string, and only after the zero checks, so "+0599" keeps
		// its zero and becomes "0599".
		mPhoneNumber = mPhoneNumber.replace("+", "");

		if (mPhoneNumber.startsWith("970")) {
			mPhoneNumber = mPhoneNumber.substring(3);
		}

		// A null or empty prefix leaves the number without any country code.
		if (methodModel.getCountryPrefix() == null
				|| methodModel.getCountryPrefix().length() == 0
				|| mPhoneNumber.startsWith(methodModel.getCountryPrefix())) {
		} else {
			mPhoneNumber = methodModel.getCountryPrefix() + mPhoneNumber;
		}

		return mPhoneNumber;
	}

}
