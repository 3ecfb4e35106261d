/*
 * Keeps the payment session's state in one lazily created, process-wide instance that the SDK
 * classes read through getBeePaySharedData. It holds the ids, the available methods and the index
 * of the chosen one, the Play Store billing processor, the current activity and progress bar, and
 * the listener that receives results. Values are plain fields set by their setters, and several
 * getters supply defaults when a field was never set. Nothing here resets the fields between
 * payments.
 */
package com.vellelio.beepay.utils;

import android.app.Activity;
import android.app.Application;
import android.widget.ProgressBar;

import com.anjlab.android.iab.v3.BillingProcessor;
import com.vellelio.beepay.OnBeePayFinishedListener;
import com.vellelio.beepay.R;
import com.vellelio.beepay.model.MethodModel;

import java.util.ArrayList;
import java.util.Locale;

public class BeePaySharedData extends Application {

	private Boolean playStorePayment = false;
	private String applicationID;
	private String featureID;
	private String playStoreFeatureID;
	private String uniqueUserID;
	/**
	 * Boxed and given no default, so it stays null until setTestMood is called, and unboxing it
	 * before then throws NullPointerException.
	 */
	private Boolean testMood;
	private String filteredOperatorId;
	private int selectedBeePayMethodIndex;
	private ArrayList<MethodModel> methodModels;
	private BillingProcessor billingProcessor;
	private String lang;
	/**
	 * Created on the first call to getBeePaySharedData unless setBeePaySharedData installs one
	 * first. Replacing it later does not update objects that already copied values from the old
	 * instance, such as the activity in BeePayMethodUtils.
	 */
	protected static BeePaySharedData beePaySharedData = null;
	private Locale locale;
	private String token;
	/**
	 * Held as a strong reference until replaced; BeePayMethodUtils builds its dialogs on it.
	 */
	private Activity activity;
	private ProgressBar progressBar;
	private OnBeePayFinishedListener onBeePayFinishedListener;

	public String getPlayStoreFeatureID() {
		// Falls back to featureID, so one feature id serves both the service and Play Store
		// subscriptions when no separate one is set.
		return playStoreFeatureID != null ? playStoreFeatureID : featureID;
	}

	public void setPlayStoreFeatureID(String playStoreFeatureID) {
		this.playStoreFeatureID = playStoreFeatureID;
	}

	public Boolean getPlayStorePayment() {
		return playStorePayment;
	}

	public void setPlayStorePayment(Boolean playStorePayment) {
		this.playStorePayment = playStorePayment;
	}

	public String getFilteredOperatorId() {
		return filteredOperatorId;
	}

	public void setFilteredOperatorId(String filteredOperatorId) {
		this.filteredOperatorId = filteredOperatorId;
	}

	public int getSelectedBeePayMethodIndex() {
		return selectedBeePayMethodIndex;
	}

	public void setSelectedBeePayMethodIndex(int selectedBeePayMethodIndex) {
		this.selectedBeePayMethodIndex = selectedBeePayMethodIndex;
	}

	public ArrayList<MethodModel> getMethodModels() {
		return methodModels;
	}

	public void setMethodModels(ArrayList<MethodModel> methodModels) {
		this.methodModels = methodModels;
	}

	public BillingProcessor getBillingProcessor() {
		return billingProcessor;
	}

	public void setBillingProcessor(BillingProcessor billingProcessor) {
		this.billingProcessor = billingProcessor;
	}

	public static void setBeePaySharedData(BeePaySharedData beePaySharedData) {
		BeePaySharedData.beePaySharedData = beePaySharedData;
	}

	public Locale getLocale() {

		// A new English locale is returned each time the field is null. It is not stored, so a
		// later setLocale still takes effect.
		return locale == null ? new Locale("en") : locale;
	}

	public String getToken() {
		return token;
	}

	public void setToken(String token) {
		this.token = token;
	}

	public void setLocale(Locale locale) {
		this.locale = locale;
	}

	public String getLang() {
		// While an activity is set, the resource string overwrites any value from setLang on every
		// call, so setLang matters only when there is no activity. With neither, "1" is returned.
		if (getActivity() != null) {
			lang = getActivity().getResources().getString(
					R.string.com_beepay_lang);
		}
		return lang == null ? "1" : lang;
	}

	public void setLang(String lang) {
		this.lang = lang;
	}

	/**
	 * Synchronized so that two threads asking at the same time before creation still share one
	 * instance.
	 */
	public static synchronized BeePaySharedData getBeePaySharedData() {
		if (beePaySharedData == null) {
			beePaySharedData = new BeePaySharedData();
		}

		return beePaySharedData;
	}

	public Activity getActivity() {
		return activity;
	}

	public void setActivity(Activity activity) {
		this.activity = activity;
	}

	public ProgressBar getProgressBar() {
		return progressBar;
	}

	public void setProgressBar(ProgressBar progressBar) {
		this.progressBar = progressBar;
	}

	public String getApplicationID() {
		return applicationID;
	}

	public void setApplicationID(String applicationID) {
		this.applicationID = applicationID;
	}

	public String getFeatureID() {
		return featureID;
	}

	public void setFeatureID(String featureID) {
		this.featureID = featureID;
	}

	public String getUniqueUserID() {
		return uniqueUserID;
	}

	public void setUniqueUserID(String uniqueUserID) {
		this.uniqueUserID = uniqueUserID;
	}

	public Boolean getTestMood() {
		return testMood;
	}

	public void setTestMood(Boolean testMood) {
		this.testMood = testMood;
	}

	public OnBeePayFinishedListener getOnBeePayFinishedListener() {
		return onBeePayFinishedListener;
	}

	public void setOnBeePayFinishedListener(
			OnBeePayFinishedListener onBeePayFinishedListener) {
		this.onBeePayFinishedListener = onBeePayFinishedListener;
	}
}
