package com.vellelio.beepay.custom;

import android.app.Activity;
import android.os.AsyncTask;
import android.view.View;
import android.widget.ProgressBar;

import com.vellelio.beepay.utils.BeePaySharedData;

/**
 * Base of every BeePay network task: takes strings and returns the server's text. The progress
 * bar, when there is one, shows while the task runs and hides when it ends.
 */
public abstract class BeePayAsyncTask extends AsyncTask<String, Void, String> {
    /**
     * The activity shared by BeePay when the task is made.
     */
    protected Activity activity = BeePaySharedData.getBeePaySharedData().getActivity();
    protected ProgressBar progressBar;

    public BeePayAsyncTask() {
        super();
    }

    public BeePayAsyncTask(ProgressBar progressBar) {
        super();
        this.progressBar = progressBar;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        if (progressBar != null) {
            progressBar.setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected void onPostExecute(String s) {
        super.onPostExecute(s);
        if (progressBar != null) {
            progressBar.setVisibility(View.GONE);
        }
    }
}
